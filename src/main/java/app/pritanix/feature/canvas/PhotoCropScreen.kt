package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import app.pritanix.core.drawing.FramedImagePainter
import app.pritanix.domain.drawing.ImageFrame

import java.util.concurrent.Executors

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Builds the museum ring bitmap off the main thread.
 */
private val ringDispatcher =
    Executors.newSingleThreadExecutor { r -> Thread(r, "nibi-crop-ring") }
        .asCoroutineDispatcher()

/**
 * Clears [last] when no museum frame applies; otherwise, unless [sliding], rebuilds
 * the ring bitmap for [key] when it isn't the one already stored.
 */
private suspend fun updateMuseumRing(
    museum: Boolean,
    frame: ImageFrame?,
    sliding: Boolean,
    key: List<Any?>,
    last: MutableState<Pair<List<Any?>, ImageBitmap>?>,
    pictureW: Float,
    pictureH: Float,
    apertureInset: Float,
) {
    if (!museum || frame == null) {
        last.value = null
        return
    }
    // While sliding, the stored ring is kept even if stale, so no bitmap is rebuilt on each
    // intermediate value.
    if (sliding) return
    if (last.value?.first == key) return
    val bmp = withContext(ringDispatcher) {
        val s = frame.style
        // The museum frame requires argb; a null throws here.
        val a = frame.argb!!
        val pw = pictureW.roundToInt()
        val ph = pictureH.roundToInt()
        val fi = apertureInset.roundToInt()
        // Picture plus the inset on both sides, at least 1 px; e.g. pw 300, ph 200, fi 12 gives a
        // 324×224 bitmap.
        val w = (pw + 2f * fi).let { ceil(it).toInt().coerceAtLeast(1) }
        val h = (ph + 2f * fi).let { ceil(it).toInt().coerceAtLeast(1) }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        FramedImagePainter.drawMuseum(
            Canvas(bitmap),
            s,
            RectF(
                fi.toFloat(),
                fi.toFloat(),
                fi.toFloat() + pw,
                fi.toFloat() + ph,
            ),
            fi.toFloat(),
            a,
        )
        bitmap
    }
    // Storing the key with the bitmap lets later calls with an equal key return early.
    last.value = key to bmp.asImageBitmap()
}
