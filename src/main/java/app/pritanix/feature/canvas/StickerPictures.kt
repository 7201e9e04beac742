package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The pictures of the page's image stickers, decoded once each from the sticker store on this
 * device and kept by image id for the surface, the hit test and the bucket fill.
 */
class StickerPictures internal constructor(private val images: StickerRepositoryImpl) {
    /** Decoded pictures by image id; the page redraws as they arrive. */
    val decoded: SnapshotStateMap<String, Bitmap> = mutableStateMapOf()

    /** The stored file of each picture decoded, by image id. */
    val paths: SnapshotStateMap<String, String> = mutableStateMapOf()

    /**
     * Decodes the pictures of [stickers] not decoded yet: from the file [paths] names for it, else
     * from the file the sticker store holds. A picture with no file or that does not decode is
     * tried again on the next call.
     */
    suspend fun decode(stickers: List<Sticker>, paths: Map<String, String>) {
        val wanted = stickers.filter { it.hasImage && it.imageId.isNotEmpty() }.map { it.imageId }.distinct()
            .filterNot { it in decoded }
        if (wanted.isEmpty()) return
        coroutineScope {
            wanted.map { imageId ->
                async {
                    val path = paths[imageId] ?: (images.localPath(imageId) as? AppResult.Success)?.value ?: return@async
                    val fresh = withContext(Dispatchers.IO) { runCatching { BitmapFactory.decodeFile(path) }.getOrNull() }
                        ?: return@async
                    this@StickerPictures.paths[imageId] = path
                    decoded[imageId] = fresh
                }
            }.awaitAll()
        }
    }

    /** The pictures of the image stickers among [marks] decoded so far, by sticker id (the key painters ask for). */
    fun byStickerId(marks: List<Mark>): Map<String, Bitmap> =
        marks.mapNotNull { (it as? Mark.Image)?.sticker }.mapNotNull { s -> decoded[s.imageId]?.let { s.stickerId to it } }.toMap()
}

/**
 * Whether [sticker]'s [picture] shows something at [point] of a page of [ratio], within [radius]
 * (page widths): a pixel with any alpha there. Points off the picture never are.
 */
internal fun MaskEdge.opaqueAt(sticker: Sticker, picture: Bitmap, point: NormalizedPoint, radius: Float, ratio: CanvasAspectRatio): Boolean {
    val height = sticker.width / sticker.aspectRatio
    if (sticker.width <= 0f || height <= 0f) return false
    // Into the sticker's unturned frame, in page widths, as Sticker.covers measures.
    val dx = point.x - sticker.center.x
    val dy = (point.y - sticker.center.y) * ratio.height / ratio.width
    val angle = Math.toRadians(sticker.rotationDegrees.toDouble())
    val localX = dx * cos(angle).toFloat() + dy * sin(angle).toFloat()
    val localY = -dx * sin(angle).toFloat() + dy * cos(angle).toFloat()
    val perPixel = sticker.width / picture.width
    val reach = (radius / perPixel).roundToInt().coerceAtLeast(0)
    val cx = ((localX / sticker.width + 0.5f) * picture.width).toInt()
    val cy = ((localY / height + 0.5f) * picture.height).toInt()
    for (y in cy - reach..cy + reach) {
        if (y !in 0 until picture.height) continue
        for (x in cx - reach..cx + reach) {
            if (x in 0 until picture.width && (picture.getPixel(x, y) ushr 24) != 0) return true
        }
    }
    return false
}
