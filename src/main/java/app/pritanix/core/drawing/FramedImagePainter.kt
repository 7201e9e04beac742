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

    /**
     * Paints a museum frame [width] wide round [picture] in [argb]: a moulding lit from the top
     * left, so its top and left sides are lighter and its bottom and right darker, with a dark lip
     * along the picture. Gilded and silver frames catch more light, ebony less.
     */
    fun drawMuseum(canvas: Canvas, style: FrameStyle, picture: RectF, width: Float, argb: Int) {
        if (width <= 0f) return
        val sheen = when (style) {
            FrameStyle.GILDED, FrameStyle.MUSEUM_SILVER -> 0.4f
            FrameStyle.MUSEUM_EBONY -> 0.15f
            else -> 0.25f
        }
        val outer = RectF(picture.left - width, picture.top - width, picture.right + width, picture.bottom + width)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        fun side(light: Float, vararg xy: Float) {
            val path = Path().apply {
                moveTo(xy[0], xy[1])
                for (i in 2 until xy.size step 2) lineTo(xy[i], xy[i + 1])
                close()
            }
            paint.color = shade(argb, light)
            canvas.drawPath(path, paint)
        }
        side(sheen, outer.left, outer.top, outer.right, outer.top, picture.right, picture.top, picture.left, picture.top)
        side(sheen / 2f, outer.left, outer.top, picture.left, picture.top, picture.left, picture.bottom, outer.left, outer.bottom)
        side(-sheen / 2f, outer.right, outer.top, outer.right, outer.bottom, picture.right, picture.bottom, picture.right, picture.top)
        side(-sheen, outer.left, outer.bottom, picture.left, picture.bottom, picture.right, picture.bottom, outer.right, outer.bottom)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width * 0.12f
        paint.color = shade(argb, -0.35f)
        canvas.drawRect(picture, paint)
    }

    /** [argb] blended towards white by a positive [light], towards black by a negative one. */
    private fun shade(argb: Int, light: Float): Int {
        val target = if (light > 0f) 255f else 0f
        val amount = kotlin.math.abs(light)
        fun channel(shift: Int): Int {
            val value = (argb shr shift) and 0xFF
            return (value + (target - value) * amount).toInt().coerceIn(0, 255) shl shift
        }
        return (argb and 0xFF000000.toInt()) or channel(16) or channel(8) or channel(0)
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
