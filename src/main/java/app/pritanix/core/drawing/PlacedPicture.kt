package app.pritanix.core.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Sticker
import app.pritanix.renderer.FrameBake
import kotlin.math.ceil

/**
 * Paints a single sticker, text or picture, into a bitmap of its own sized to the sticker plus
 * padding on each side. A picture in a museum frame with a colour gets its baked frame ring drawn
 * over it; everything else is drawn rotated about the sticker's centre.
 */
object PlacedPicture {
    /** [variant] names the caller's ring set; every variant bakes the same ring. */
    @JvmStatic
    fun paint(
        ratio: CanvasAspectRatio,
        sticker: Sticker,
        bitmap: Bitmap?,
        scaleX: Float,
        padding: Float,
        textFlag: Boolean,
        @Suppress("UNUSED_PARAMETER") variant: Any?,
    ): Bitmap {
        val writtenText = sticker.text
        val width = sticker.width
        val aspect = sticker.aspectRatio
        // The vertical scale is divided by the canvas ratio. Example: scaleX 1000 with ratio 2
        // gives scaleY 500.
        val scaleY = scaleX / ratio.ratio
        // Padding is added on both sides, rounded up and kept at least 1 px. Example: width 0.2
        // and padding 0.01 at scaleX 1000 give 220 px. Height also uses scaleX, because
        // width / aspect is in width units.
        val bitmapWidth = ceil((2f * padding + width) * scaleX).toInt().coerceAtLeast(1)
        val height = ceil((2f * padding + width / aspect) * scaleX).toInt().coerceAtLeast(1)
        val result = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        val frame = sticker.frame
        // A ring is baked only for museum style with a colour and a positive width.
        if (writtenText == null && bitmap != null && frame != null &&
            frame.style.isMuseum && frame.argb != null && frame.width > 0f
        ) {
            // Ring thickness is a fraction of the picture's shorter side. Example: 200×100 with
            // width 0.1 gives 10 px.
            val pictureW = width * scaleX
            val pictureH = pictureW / aspect
            val rect = RectF(
                (result.width - pictureW) / 2f, (result.height - pictureH) / 2f,
                (result.width + pictureW) / 2f, (result.height + pictureH) / 2f,
            )
            val ring = FrameBake.ring(
                frame.style, frame.argb, result.width, result.height,
                rect.left, rect.top, rect.right, rect.bottom, minOf(pictureW, pictureH) * frame.width,
            )
            if (ring != null) {
                // The picture is drawn centred and unrotated, before the ring, so the ring covers
                // its edge. Rotation and sticker centre are ignored on this path.
                FramedImagePainter.paint(canvas, bitmap, rect, null, null)
                canvas.drawBitmap(ring, 0f, 0f, null)
                return result
            }
        }

        // Move to the bitmap centre, rotate, then shift by the sticker centre. This puts the
        // sticker's centre at the middle and turns it about that point.
        canvas.translate(result.width / 2f, result.height / 2f)
        canvas.rotate(-sticker.rotationDegrees)
        canvas.translate(-sticker.center.x * scaleX, -sticker.center.y * scaleY)

        // Text takes precedence over a picture. With neither, the bitmap stays transparent.
        if (writtenText != null) {
            TextPainter.paint(canvas, sticker, scaleX, scaleY, textFlag)
        } else if (bitmap != null) {
            FramedImagePainter.paintPlaced(canvas, bitmap, sticker, scaleX, scaleY)
        }
        return result
    }
}
