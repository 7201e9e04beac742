package app.pritanix.data.revision

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.pritanix.core.drawing.FillUnderlay
import app.pritanix.core.drawing.FramedImagePainter
import app.pritanix.core.drawing.PlacedPicture
import app.pritanix.core.drawing.RegionFillPainter
import app.pritanix.core.drawing.ShapePainter
import app.pritanix.core.drawing.StrokePainter
import app.pritanix.core.drawing.TextPainter
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.renderer.NativeRenderer
import app.pritanix.renderer.NotePictures
import java.io.Closeable
import java.nio.ByteBuffer
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt

/** Draws a note's decoded marks onto a bitmap, in their order, and encodes the result as PNG. */
@Singleton
class RevisionRenderer @Inject constructor() {
    /** The pixel size of a note [width] pixels wide at [aspectRatio]. */
    fun sizeOf(aspectRatio: CanvasAspectRatio, width: Int): Pair<Int, Int> =
        width to (width.toFloat() * aspectRatio.height / aspectRatio.width).roundToInt().coerceAtLeast(1)

    /** The note's paper: the background image scaled to fill it when there is one, else its colour
     *  (white without one). */
    fun paper(aspectRatio: CanvasAspectRatio, backgroundPath: String?, backgroundColor: Int?, width: Int): Bitmap {
        val (w, h) = sizeOf(aspectRatio, width)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor ?: Color.WHITE)
        // A missing or unreadable background file leaves the colour.
        val background = backgroundPath?.let { path -> runCatching { BitmapFactory.decodeFile(path) }.getOrNull() }
        if (background != null) {
            canvas.drawBitmap(background, null, RectF(0f, 0f, w.toFloat(), h.toFloat()), Paint(Paint.FILTER_BITMAP_FLAG))
            background.recycle()
        }
        return bitmap
    }

    /** The committed marks over the paper, as PNG bytes. */
    fun renderComposite(
        aspectRatio: CanvasAspectRatio,
        contentImageId: String?,
        marks: List<Mark>,
        imageBytes: Map<String, ByteArray>,
        backgroundColor: Int?,
        useGpu: Boolean,
    ): ByteArray {
        val bitmap = paper(aspectRatio, contentImageId, backgroundColor, WIDTH)
        return draw(bitmap, marks, imageBytes)
    }

    /** Only [marks], on a transparent bitmap, as PNG bytes. */
    fun renderOverlay(
        aspectRatio: CanvasAspectRatio,
        marks: List<Mark>,
        imageBytes: Map<String, ByteArray>,
        useGpu: Boolean,
    ): ByteArray {
        val (w, h) = sizeOf(aspectRatio, WIDTH)
        return draw(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), marks, imageBytes)
    }

    private fun draw(bitmap: Bitmap, marks: List<Mark>, imageBytes: Map<String, ByteArray>): ByteArray {
        // Pictures whose bytes don't decode are left out.
        val pictures = imageBytes.mapNotNull { (id, bytes) ->
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { id to it }
        }.toMap()
        val canvas = Canvas(bitmap)
        val underlay = FillUnderlay.forWhole(bitmap)
        val band = FillUnderlay.Band(underlay)
        try {
            for (index in marks.indices) {
                val picture = (marks[index] as? Mark.Image)?.let { pictures[it.sticker.stickerId] }
                paintMark(canvas, marks, index, picture, bitmap.width, bitmap.height, band) { pictures[it] }
            }
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            return out.toByteArray()
        } finally {
            underlay.recycle()
            pictures.values.forEach(Bitmap::recycle)
            bitmap.recycle()
        }
    }

    /** Paints the mark at [index] of [marks]; a fill first brings [band] up to it, so the marks
     *  beneath show through the fill's colour. */
    fun paintMark(
        canvas: Canvas,
        marks: List<Mark>,
        index: Int,
        bitmap: Bitmap?,
        width: Int,
        height: Int,
        band: FillUnderlay.Band,
        picture: (String) -> Bitmap?,
    ) {
        val w = width.toFloat()
        val h = height.toFloat()
        when (val mark = marks[index]) {
            is Mark.Ink -> StrokePainter.paint(canvas, mark.stroke, w, h)
            is Mark.Image -> {
                val sticker = mark.sticker
                when {
                    sticker.shape != null -> ShapePainter.paint(canvas, sticker, w, h, null)
                    sticker.text != null -> TextPainter.paint(canvas, sticker, w, h, false)
                    bitmap != null -> FramedImagePainter.paintPlaced(canvas, bitmap, sticker, w, h)
                }
            }
            is Mark.Fill -> {
                band.advance(marks, index) { sticker -> picture(sticker.stickerId) }
                RegionFillPainter.paint(canvas, mark.fill, band, w, h)
            }
            is Mark.Restyle -> Unit
        }
    }

    /** A picture painted for a native film: its sticker id, the bitmap and the margin around it. */
    class Placed(val id: String, val bitmap: Bitmap, val margin: Float)

    /**
     * Every picture and text of [marks] painted on its own, at most 2048 px along its longest side
     * and at the scale of a film [width] pixels wide, with its frame's reach as margin. Shapes are
     * drawn by the renderer itself; a picture whose bitmap [picture] lacks is left out.
     */
    fun placed(aspectRatio: CanvasAspectRatio, marks: List<Mark>, width: Int, picture: (String) -> Bitmap?): List<Placed> =
        marks.mapNotNull { mark ->
            val sticker = (mark as? Mark.Image)?.sticker ?: return@mapNotNull null
            if (sticker.shape != null) return@mapNotNull null
            val bitmap = picture(sticker.stickerId)
            if (sticker.text == null && bitmap == null) return@mapNotNull null
            val frame = sticker.frame
            val margin = if (frame != null) minOf(sticker.width, sticker.width / sticker.aspectRatio) * frame.width * frame.bottomReach + 0.002f else 0f
            val scale = maxOf(1f, minOf(width.toFloat(), 2048f / (2 * margin + maxOf(sticker.width, sticker.width / sticker.aspectRatio))))
            Placed(sticker.stickerId, PlacedPicture.paint(aspectRatio, sticker, bitmap, scale, margin, false, null), margin)
        }

    /** Frames of a note drawn by the native [film]; closing the film destroys it. */
    class Film(val renderer: RevisionRenderer, val film: NotePictures.Film, val aspectRatio: CanvasAspectRatio) : Closeable {
        /** [marks] as the note and [live] as the live layer, rendered; null when the render fails. */
        fun frame(marks: List<Mark>, live: List<Mark>?): Bitmap? {
            val note = RevisionMarkPayloads.encode(aspectRatio, marks) ?: return null
            NativeRenderer.setNote(film.handle, note)
            NativeRenderer.setLive(film.handle, live?.let { RevisionMarkPayloads.encode(aspectRatio, it) } ?: ByteArray(0))
            if (!NativeRenderer.render(film.handle)) return null
            val rgba = NativeRenderer.readPixels(film.handle)
            if (rgba.size != film.width * film.height * 4) return null
            return Bitmap.createBitmap(film.width, film.height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(ByteBuffer.wrap(rgba)) }
        }

        override fun close() = film.close()
    }

    companion object {
        /** The width, in pixels, a revision is rendered at. */
        const val WIDTH = 1080
    }
}
