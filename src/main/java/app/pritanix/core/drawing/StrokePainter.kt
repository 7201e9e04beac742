package app.pritanix.core.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import app.pritanix.domain.drawing.BrushColour
import app.pritanix.domain.drawing.BrushSpec
import app.pritanix.domain.drawing.BrushCap
import app.pritanix.domain.drawing.GrainSpec
import app.pritanix.domain.drawing.BrushPaint
import app.pritanix.domain.drawing.StampTip
import app.pritanix.domain.drawing.Stamps
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.brush
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws a [Stroke] onto an Android [Canvas].
 *
 * The stroke's point coordinates are **normalized** to unit size; the canvas width and height
 * scale them back into pixels, and stroke width is scaled by the canvas width.
 */
object StrokePainter {

    /**
     * Cached soft-edge stamp masks, keyed by hardness, so a soft brush reuses the same bitmap
     * across every stamp (stamp color/alpha/angle/scale are applied at draw time via the bitmap
     * paint, not baked in). Each mask is a 256x256 ALPHA_8 bitmap.
     */
    private val softMasks = HashMap<Float, Bitmap>()

    /**
     * Draws a four-pointed star centred at ([x], [y]) in pixels, its arms 2.6 times [size] long,
     * with [paint] at [alpha].
     */
    fun glint(canvas: Canvas, paint: Paint, x: Float, y: Float, size: Float, alpha: Int) {
        // With size 4, the arms reach 10.4 px and the waist points sit 1 px out on each diagonal.
        val m = size * 2.6f
        val g = size * 0.5f / 2.0f
        val path = Path().apply {
            moveTo(x, y - m); lineTo(x + g, y - g); lineTo(x + m, y)
            lineTo(x + g, y + g); lineTo(x, y + m); lineTo(x - g, y + g)
            lineTo(x - m, y); lineTo(x - g, y - g); close()
        }
        paint.alpha = alpha
        canvas.drawPath(path, paint)
    }

    /** A coarse blocky holes-mask per (grain, cols, rows), built once and reused across redraws
     * so the grain stays fixed in drawing space. Kept in a small LRU map. */
    private data class GrainKey(val grain: GrainSpec, val cols: Int, val rows: Int)
    private const val GRAIN_MASK_CACHE = 8
    /**
     * Access order plus removeEldestEntry makes this an LRU map. The ninth entry evicts the least
     * recently used mask.
     */
    private val grainMasks = object : LinkedHashMap<GrainKey, Bitmap>(GRAIN_MASK_CACHE, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<GrainKey, Bitmap>) =
            size > GRAIN_MASK_CACHE
    }

    /** Alpha for the stamp layer: the stroke's alpha times the brush opacity, or fully opaque
     * when an override colour is drawn. */
    fun layerAlpha(spec: BrushSpec, stroke: Stroke, overrideColor: Int?): Int =
        if (overrideColor != null) 255
        else ((stroke.colorArgb ushr 24 and 0xFF) / 255f * spec.opacity * 255f)
            .roundToInt().coerceIn(0, 255)

    /**
     * Draw [stroke] at the given [canvasWidth]x[canvasHeight]. [overrideColor], when set, draws the
     * stroke in that solid color instead of its own, so the painter does not have to copy the
     * whole stroke just to swap a color.
     */
    fun paint(canvas: Canvas, stroke: Stroke, canvasWidth: Float, canvasHeight: Float, overrideColor: Int? = null) {
        val brush = stroke.brush
        when (brush.paint) {
            BrushPaint.LINE -> {
                val stamp = brush.stamp
                if (stamp == null) {
                    val points = stroke.points
                    if (points.isEmpty()) return
                    val paint = paintFor(brush, stroke, canvasWidth, overrideColor)
                    if (points.size == 1) {
                        // A single point can't form a segment; draw it as a dot.
                        paint.style = Paint.Style.FILL
                        canvas.drawCircle(points[0].x * canvasWidth, points[0].y * canvasHeight, paint.strokeWidth / 2f, paint)
                        return
                    }
                    val path = Path().apply {
                        moveTo(points[0].x * canvasWidth, points[0].y * canvasHeight)
                        for (i in 1 until points.size) lineTo(points[i].x * canvasWidth, points[i].y * canvasHeight)
                    }
                    canvas.drawPath(path, paint)
                } else {
                    // A zero or negative canvas size would give an infinite or NaN aspect, so
                    // nothing is drawn.
                    if (canvasWidth <= 0f || canvasHeight <= 0f) return
                    val aspect = canvasWidth / canvasHeight
                    val stamps = Stamps.along(stroke, brush, aspect)
                    if (stamps.isEmpty()) return

                    // Stamp the body onto an offscreen layer bounded by the stamps, then composite
                    // that layer onto the canvas at the layer alpha.
                    var lMinX = Float.MAX_VALUE;  var lMinY = Float.MAX_VALUE
                    var lMaxX = -Float.MAX_VALUE; var lMaxY = -Float.MAX_VALUE
                    for (s in stamps) {
                        val er = s.size * canvasWidth
                        val cx = s.x * canvasWidth; val cy = s.y * canvasHeight
                        lMinX = minOf(lMinX, cx - er); lMinY = minOf(lMinY, cy - er)
                        lMaxX = maxOf(lMaxX, cx + er); lMaxY = maxOf(lMaxY, cy + er)
                    }
                    // Everything drawn until restoreToCount(saveCount) lands in this layer and is
                    // composited once at the layer alpha, so overlapping dabs never build up past
                    // that alpha. The bounds pad each stamp by its full size, twice the plain dab
                    // radius.
                    val saveCount = canvas.saveLayerAlpha(RectF(lMinX, lMinY, lMaxX, lMaxY), layerAlpha(brush, stroke, overrideColor))
                    val baseColor = overrideColor ?: stroke.colorArgb
                    // An override stroke stays one solid colour: no hue cycle and no sparkle
                    // shading.
                    val cycle: Float? = if (overrideColor == null) brush.hueCycle else null
                    val sparkle = brush.sparkle
                    val applySparkle = overrideColor == null
                    // The glitter palette, when this stroke has one; otherwise sparkle varies
                    // the solid colour.
                    val liveColors = stroke.glitterColors
                    val last = stamps.size
                    // Soft dabs only for a soft tip; a hard tip draws anti-aliased shapes.
                    val soft = stamp.hardness < 1f
                    // Drawing an ALPHA_8 mask with drawBitmap tints it with colorPaint's colour,
                    // so one mask serves every colour.
                    val dabMask = if (soft) softMask(stamp.hardness) else null
                    // Bitmap filtering smooths the scaled 256 px mask. Hard tips need anti-aliased
                    // edges instead.
                    val colorPaint = Paint(if (soft) Paint.FILTER_BITMAP_FLAG else Paint.ANTI_ALIAS_FLAG)
                    colorPaint.style = Paint.Style.FILL
                    // Squashed or square tips are drawn rotated along the stroke and scaled by
                    // the roundness; plain round tips are drawn directly.
                    val squash = stamp.roundness
                    // A square tip always takes the rotated path. A round tip at roundness 1 looks
                    // the same at any angle.
                    val squashed = squash < 1f || stamp.tip == StampTip.SQUARE
                    val diskRect = RectF()
                    // White paint for the sparkle glint stars.
                    val speckPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    speckPaint.style = Paint.Style.FILL
                    speckPaint.color = 0xFFFFFFFF.toInt()
                    for (i in 0 until last) {
                        val s = stamps[i]
                        // Sparkle shrinks dabs to 30%. The 0.5 px floor keeps tiny stamps visible.
                        val r = max(s.size * (if (sparkle != null) 0.3f else 1f) * canvasWidth / 2f, 0.5f)
                        val stampAlpha = (s.alpha * 255f).roundToInt().coerceIn(0, 255)
                        if (stampAlpha == 0) continue
                        val dabColor = if (cycle != null) {
                            // Rotate the base hue by the distance travelled along the stroke;
                            // low-saturation colours start from red.
                            val t = s.distance / cycle
                            val red = baseColor ushr 16 and 0xFF
                            val green = baseColor ushr 8 and 0xFF
                            val blue = baseColor and 0xFF
                            val maxC = max(red, max(green, blue))
                            val saturation = if (maxC == 0) 0f else (maxC - min(red, min(green, blue))).toFloat() / maxC
                            // Greys and near-greys (saturation below 0.2) have no stable hue, so
                            // the cycle starts from red. (128, 128, 128) has saturation 0.
                            val baseHue = if (saturation < 0.2f) 0f else {
                                val rf = red / 255f
                                val gf = green / 255f
                                val bf = blue / 255f
                                val maxF = max(rf, max(gf, bf))
                                val delta = maxF - min(rf, min(gf, bf))
                                if (delta <= 0f) 0f else {
                                    // This is the usual RGB to HSV hue formula. Pure green (0,
                                    // 255, 0) gives 120.
                                    var h = if (maxF == rf) {
                                        (gf - bf) / delta % 6f * 60f
                                    } else if (maxF == gf) {
                                        ((bf - rf) / delta + 2f) * 60f
                                    } else {
                                        ((rf - gf) / delta + 4f) * 60f
                                    }
                                    if (h < 0f) h += 360f
                                    h
                                }
                            }
                            // Only the fractional part of t shifts the hue. With t = 2.25 and a
                            // base hue of 300, the result is (90 + 300) % 360 = 30.
                            val hue = ((t - floor(t)) * 360f + baseHue) % 360f
                            val sector = hue / 60f
                            // Chroma 0.76 plus a 0.19 floor keeps every channel between 48 and
                            // 242. At hue 30 the sector is 0.5 and x is 0.38, giving (242, 145,
                            // 48).
                            val x = (1f - abs(sector % 2f - 1f)) * 0.76f
                            // This clamps the sector index to 0..5 so a hue that rounds to 360
                            // still maps to the last sector.
                            val (rr, gg, bb) = when (sector.toInt().coerceIn(0, 5)) {
                                0 -> Triple(0.76f, x, 0f)
                                1 -> Triple(x, 0.76f, 0f)
                                2 -> Triple(0f, 0.76f, x)
                                3 -> Triple(0f, x, 0.76f)
                                4 -> Triple(x, 0f, 0.76f)
                                else -> Triple(0.76f, 0f, x)
                            }
                            0xFF000000.toInt() or
                                (((rr + 0.19f) * 255f).roundToInt().coerceIn(0, 255) shl 16) or
                                (((gg + 0.19f) * 255f).roundToInt().coerceIn(0, 255) shl 8) or
                                ((bb + 0.19f) * 255f).roundToInt().coerceIn(0, 255)
                        } else if (sparkle != null && applySparkle) {
                            // Palette colours repeat by stamp index.
                            val base = if (liveColors.isEmpty()) baseColor
                                       else liveColors[i % liveColors.size]
                            // Per-stamp hash in [0, 1): low values shade toward black, the rest
                            // lift toward white.
                            val h1 = 0x3539f22d xor (i * -1918454973)
                            val h2 = (h1 xor (h1 ushr 16)) * -2048144789
                            val h3 = (h2 xor (h2 ushr 13)) * -1028477387
                            val roll = ((h3 xor (h3 ushr 16)) ushr 8) / 16_777_216f
                            if (roll < 0.3f) {
                                // Shading runs from the full shadow amount at roll 0 down to none
                                // at roll 0.3.
                                val amount = (1f - roll / 0.3f) * sparkle.shadow
                                0xFF000000.toInt() or
                                    BrushColour.towardBlackChannel(amount, base, 16) or
                                    BrushColour.towardBlackChannel(amount, base, 8) or
                                    BrushColour.towardBlackChannel(amount, base, 0)
                            } else {
                                // The lift is squared, so most stamps brighten only a little. At
                                // roll 0.65 the lift is 0.5 and the amount is 0.25 × whiteness.
                                val lift = (roll - 0.3f) / 0.7f
                                val amount = lift * lift * sparkle.whiteness
                                0xFF000000.toInt() or
                                    BrushColour.towardWhiteChannel(amount, base, 16) or
                                    BrushColour.towardWhiteChannel(amount, base, 8) or
                                    BrushColour.towardWhiteChannel(amount, base, 0)
                            }
                        } else baseColor
                        // The colour's own alpha is dropped and the stamp alpha takes its place.
                        // The stroke alpha is applied once, through the layer.
                        val colorRgb = dabColor and 0xFFFFFF
                        val dabAlpha = stampAlpha
                        colorPaint.color = colorRgb or (dabAlpha shl 24)
                        val cx = s.x * canvasWidth
                        val cy = s.y * canvasHeight
                        // The glint star: a per-stamp hash rolled against the brush's chance.
                        val glintLit = sparkle != null && applySparkle && sparkle.glint > 0f && run {
                            // This uses a different seed from the shade roll, with the same
                            // mixing, so which stamps glint is rolled separately from their shade.
                            val g1 = 0xbdeb389e.toInt() xor (i * -1918454973)
                            val g2 = (g1 xor (g1 ushr 16)) * -2048144789
                            val g3 = (g2 xor (g2 ushr 13)) * -1028477387
                            ((g3 xor (g3 ushr 16)) ushr 8) / 16_777_216f < sparkle.glint
                        }
                        if (!squashed) {
                            if (dabMask == null) canvas.drawCircle(cx, cy, r, colorPaint)
                            else {
                                diskRect.set(cx - r, cy - r, cx + r, cy + r)
                                canvas.drawBitmap(dabMask, null, diskRect, colorPaint)
                            }
                            if (glintLit) glint(canvas, speckPaint, cx, cy, r, dabAlpha)
                        } else {
                            // The order of translate, rotate and scale matters. It rotates about
                            // the stamp centre, then squashes along the stamp's own y axis.
                            canvas.save()
                            canvas.translate(cx, cy)
                            canvas.rotate(s.angleDegrees)
                            canvas.scale(1f, squash)
                            if (dabMask != null) {
                                // A soft tip stays the fall-off disc, squashed with the rest.
                                diskRect.set(-r, -r, r, r)
                                canvas.drawBitmap(dabMask, null, diskRect, colorPaint)
                            } else {
                                when (stamp.tip) {
                                    StampTip.ROUND ->
                                        canvas.drawCircle(0f, 0f, r, colorPaint)
                                    StampTip.SQUARE ->
                                        canvas.drawRect(-r, -r, r, r, colorPaint)
                                }
                            }
                            canvas.restore()
                            // The star is drawn upright, outside the rotation.
                            if (glintLit) glint(canvas, speckPaint, cx, cy, r, dabAlpha)
                        }
                    }

                    // The wet edge: erase smaller black stamps from the layer at half strength so
                    // the interior is lightened and the rim stays darker. Skipped for an override
                    // stroke.
                    val wet = brush.wetEdge
                    if (overrideColor == null && stamp != null && wet != null) {
                        // DST_OUT removes layer alpha in proportion to the black stamps' alpha.
                        // The layer alpha of 128 (127.5 rounds up) makes a fully covered spot lose
                        // about half its alpha when restored at strokeLayer.
                        val dstOut = Paint()
                        dstOut.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                        dstOut.alpha = 127.5f.roundToInt()
                        val strokeLayer = canvas.saveLayer(null, dstOut)
                        val blackPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                        blackPaint.color = 0xFF000000.toInt()
                        val blackMask = if (stamp.hardness < 1f) softMask(stamp.hardness) else null
                        val wetRect = RectF()
                        for (s in stamps) {
                            // Wet stamps use 0.65 of the dab size. A size of 0.02 on a 1000 px
                            // canvas gives a 10 px dab and a 6.5 px wet radius.
                            val r = max(s.size * 0.65f * canvasWidth / 2f, 0.5f)
                            val cx = s.x * canvasWidth
                            val cy = s.y * canvasHeight
                            if (blackMask == null) canvas.drawCircle(cx, cy, r, blackPaint)
                            else {
                                wetRect.set(cx - r, cy - r, cx + r, cy + r)
                                canvas.drawBitmap(blackMask, null, wetRect, blackPaint)
                            }
                        }
                        canvas.restoreToCount(strokeLayer)
                    }

                    // Punch the grain holes into the layer; skipped for an override stroke.
                    if (overrideColor == null) {
                        val grain = brush.grain
                        if (grain != null) {
                            val cell = grain.cell * canvasWidth
                            if (cell > 0f) {
                                // One mask pixel per cell, with one spare column and row so the
                                // stretched mask covers the canvas. At width 1000 and cell 0.03
                                // (30 px) this gives ceil(33.3)+1 = 35 columns. The mask is
                                // anchored at the canvas origin, so the grain stays put between
                                // redraws.
                                val cols = ceil(canvasWidth / cell).toInt() + 1
                                val rows = ceil(canvasHeight / cell).toInt() + 1
                                // This is the same lock that @Synchronized takes on softMask, so
                                // both mask caches are guarded by the StrokePainter instance.
                                val mask = synchronized(StrokePainter) {
                                    grainMasks.getOrPut(GrainKey(grain, cols, rows)) {
                                        val px = IntArray(cols * rows)
                                        for (gy in 0 until rows) for (gx in 0 until cols) {
                                            // The hole pattern depends only on the cell position.
                                            // grain.holes only sets what share of cells fall below
                                            // the threshold.
                                            val h = (gx * -1918454973) xor (gy * -669632447)
                                            val hh = (h xor (h ushr 16)) * -2048144789
                                            val hf = (hh xor (hh ushr 13)) * -1028477387
                                            val rand = ((hf xor (hf ushr 16)) ushr 8) / 16_777_216f
                                            val a = if (rand < grain.holes) grain.holeAlpha else 1f
                                            px[gy * cols + gx] = (((a * 255f).roundToInt()) shl 24) or 0x00FFFFFF
                                        }
                                        Bitmap.createBitmap(px, cols, rows, Bitmap.Config.ARGB_8888)
                                    }
                                }
                                val holePaint = Paint(Paint.FILTER_BITMAP_FLAG)
                                // DST_IN keeps the layer scaled by the mask alpha. With holeAlpha
                                // 0.25 a hole cell keeps 25% of the layer, and every other cell
                                // keeps it unchanged.
                                holePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                                canvas.drawBitmap(mask, null, RectF(0f, 0f, cols * cell, rows * cell), holePaint)
                            }
                        }
                    }

                    if (sparkle != null) {
                        // A translucent base stroke drawn behind the glitter stamps.
                        val glitterColor = overrideColor ?: stroke.colorArgb
                        val glitterAlpha = if (overrideColor != null) 255
                            else (sparkle.baseAlpha * 255f).roundToInt()
                        val glitterArgb = (glitterAlpha shl 24) or (glitterColor and 0xFFFFFF)
                        val width = stroke.width * brush.widthFactor * canvasWidth
                        val glitter = Paint(Paint.ANTI_ALIAS_FLAG)
                        glitter.color = glitterArgb
                        glitter.strokeWidth = width
                        glitter.strokeCap = Paint.Cap.ROUND
                        glitter.strokeJoin = Paint.Join.ROUND
                        // DST_OVER puts this base stroke beneath what the layer already holds, so
                        // the glitter stamps stay on top although they are drawn first. It also
                        // comes after the grain pass, so the base stroke has no holes.
                        glitter.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
                        throughPoints(canvas, stroke, canvasWidth, canvasHeight, glitter)
                    }
                    if (brush.core != null) {
                        // A thin, lighter core bar along the stroke, or the override colour.
                        val barColor = if (overrideColor != null) overrideColor else {
                            val c = stroke.colorArgb
                            0xFF000000.toInt() or
                                // This moves each channel 70% of the way toward white.
                                BrushColour.towardWhiteChannel(0.7f, c, 16) or
                                BrushColour.towardWhiteChannel(0.7f, c, 8) or
                                BrushColour.towardWhiteChannel(0.7f, c, 0)
                        }
                        // The bar is 28% of the stroke width, so 10 px becomes 2.8 px. It is drawn
                        // after the grain pass, so it has no holes.
                        val barWidth = stroke.width * brush.widthFactor * 0.28f * canvasWidth
                        val bar = Paint(Paint.ANTI_ALIAS_FLAG)
                        bar.color = barColor
                        bar.strokeWidth = barWidth
                        bar.strokeCap = Paint.Cap.ROUND
                        bar.strokeJoin = Paint.Join.ROUND
                        throughPoints(canvas, stroke, canvasWidth, canvasHeight, bar)
                    }
                    canvas.restoreToCount(saveCount)
                }
            }
            BrushPaint.WHOLE_CANVAS -> {
                // A flood fills the whole canvas in the paint colour.
                val paint = paintFor(brush, stroke, canvasWidth, overrideColor)
                paint.style = Paint.Style.FILL
                canvas.drawRect(0f, 0f, canvasWidth, canvasHeight, paint)
            }
            // Nothing is drawn for this style here.
            BrushPaint.NOTHING -> {}
        }
    }

    /** Draws the stroke's points with [paint]: a dot for a single point, otherwise a polyline. */
    fun throughPoints(canvas: Canvas, stroke: Stroke, canvasWidth: Float, canvasHeight: Float, paint: Paint) {
        val points = stroke.points
        if (points.isEmpty()) return
        if (points.size == 1) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(points[0].x * canvasWidth, points[0].y * canvasHeight, paint.strokeWidth / 2f, paint)
            return
        }
        // This sets the style on the caller's paint.
        paint.style = Paint.Style.STROKE
        val path = Path().apply {
            moveTo(points[0].x * canvasWidth, points[0].y * canvasHeight)
            for (i in 1 until points.size) lineTo(points[i].x * canvasWidth, points[i].y * canvasHeight)
        }
        canvas.drawPath(path, paint)
    }

    /** A round alpha mask for stamp dabs: full coverage out to [hardness] radius, then a feather
     * to clear at the rim. Cached per hardness; the bitmap is reused, never mutated. */
    @Synchronized
    fun softMask(hardness: Float): Bitmap = softMasks.getOrPut(hardness) {
        val size = 256
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The stops 0, hardness, 1 must increase, so hardness must lie in [0, 1]. At 0.5 the mask
        // is opaque out to 64 px of its 128 px radius, then fades to clear.
        mPaint.shader = RadialGradient(
            size / 2f, size / 2f, size / 2f,
            // Opaque white fading to transparent white; only the alpha is kept in ALPHA_8.
            intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt(), 0x00FFFFFF),
            floatArrayOf(0f, hardness, 1f), Shader.TileMode.CLAMP,
        )
        Canvas(bmp).drawRect(0f, 0f, size.toFloat(), size.toFloat(), mPaint)
        bmp
    }

    /**
     * The stroke [Paint]: the stroke color (or the [overrideColor]), with the stroke's alpha
     * scaled by the brush opacity when no override is given, plus the brush's cap and width.
     */
    fun paintFor(brush: BrushSpec, stroke: Stroke, canvasWidth: Float, overrideColor: Int?): Paint {
        // A new Paint is made on every call, so callers may change its style freely.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The override colour is used as given; the stroke's own colour has its alpha scaled
        // by the brush opacity when that is below 1.
        paint.color = if (overrideColor != null) overrideColor else {
            val c = stroke.colorArgb
            val opacity = brush.opacity
            // Alpha 200 at opacity 0.5 gives 100. At opacity 1 or above the colour is used
            // unchanged.
            if (opacity >= 1f) c
            else (c and 0xFFFFFF) or
                (((c ushr 24 and 0xFF) * opacity).roundToInt().coerceIn(0, 255) shl 24)
        }
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        val cap = when (brush.cap) {
            BrushCap.ROUND -> Paint.Cap.ROUND
            BrushCap.SQUARE -> Paint.Cap.SQUARE
        }
        paint.strokeCap = cap
        // Normalized width scaled by the canvas width and the brush's width factor.
        paint.strokeWidth = stroke.width * brush.widthFactor * canvasWidth
        return paint
    }
}
