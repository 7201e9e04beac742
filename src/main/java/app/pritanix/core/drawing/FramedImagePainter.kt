package app.pritanix.core.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Sticker
import kotlin.math.min

/** Paints a picture inside its [ImageFrame]: the picture clipped to the frame's corner radius, then
 *  the frame's band around it, shaped by the frame's [FrameStyle]. */
object FramedImagePainter {
    /** Draws [bitmap] (or its [source] part) into [target] and the [frame] band over its edge. */
    fun paint(canvas: Canvas, bitmap: Bitmap, target: RectF, frame: ImageFrame?, source: Rect?) {
        if (target.width() <= 0f || target.height() <= 0f) return
        val side = min(target.width(), target.height())
        val radius = (frame?.corner ?: 0f) * side / 2f
        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val argb = frame?.argb
        val ringWidth = side * (frame?.width ?: 0f)
        if (frame != null && argb != null && ringWidth > 0f && frame.style == FrameStyle.SHADOW) {
            // The shadow falls beneath the picture, so it is drawn first.
            val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = argb
                setShadowLayer(ringWidth, ringWidth / 2f, ringWidth / 2f, argb)
            }
            canvas.drawRoundRect(target, radius, radius, shadow)
        }
        val save = canvas.save()
        if (radius > 0f) {
            canvas.clipPath(Path().apply { addRoundRect(target, radius, radius, Path.Direction.CW) })
        }
        canvas.drawBitmap(bitmap, source, target, bitmapPaint)
        canvas.restoreToCount(save)
        if (frame == null || argb == null || ringWidth <= 0f || frame.style == FrameStyle.SHADOW) return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = argb }
        val bounds = if (frame.style == FrameStyle.POLAROID) {
            // The polaroid's bottom band reaches further than its other sides.
            RectF(target.left, target.top, target.right, target.bottom + ringWidth * (frame.bottomReach - 1f))
        } else {
            target
        }
        canvas.drawPath(ring(bounds, radius, ringWidth, frame.style), paint)
    }

    /** Draws a picture sticker at its place on a canvas of [width] × [height], turned about its
     *  centre, inside the sticker's frame. */
    fun paintPlaced(canvas: Canvas, bitmap: Bitmap, sticker: Sticker, width: Float, height: Float) {
        val w = sticker.width * width
        val h = w / sticker.aspectRatio
        if (w <= 0f || h <= 0f) return
        val save = canvas.save()
        canvas.translate(sticker.center.x * width, sticker.center.y * height)
        canvas.rotate(sticker.rotationDegrees)
        paint(canvas, bitmap, RectF(-w / 2f, -h / 2f, w / 2f, h / 2f), sticker.frame, null)
        canvas.restoreToCount(save)
    }

    /** The band of [ringWidth] just inside [bounds], its corners rounded by [radius]; tape
     *  is kept to the four corners. */
    fun ring(bounds: RectF, radius: Float, ringWidth: Float, style: FrameStyle): Path {
        val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
        val inner = RectF(bounds.left + ringWidth, bounds.top + ringWidth, bounds.right - ringWidth, bounds.bottom - ringWidth)
        when (style) {
            FrameStyle.TAPE -> {
                // Four strips across the corners instead of a closed band.
                val length = ringWidth * 3f
                for ((x, y) in listOf(bounds.left to bounds.top, bounds.right to bounds.top, bounds.left to bounds.bottom, bounds.right to bounds.bottom)) {
                    path.addRect(x - length / 2f, y - ringWidth / 2f, x + length / 2f, y + ringWidth / 2f, Path.Direction.CW)
                }
                path.fillType = Path.FillType.WINDING
                return path
            }
            else -> {
                val outer = if (style == FrameStyle.ROUNDED) maxOf(radius, ringWidth) else radius
                path.addRoundRect(bounds, outer, outer, Path.Direction.CW)
            }
        }
        if (inner.width() > 0f && inner.height() > 0f) {
            val innerRadius = (radius - ringWidth).coerceAtLeast(0f)
            path.addRoundRect(inner, innerRadius, innerRadius, Path.Direction.CW)
        }
        return path
    }
}
