package app.pritanix.guide

import android.graphics.PathMeasure
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import kotlin.math.min

/**
 * The canvas the guide's pictures are drawn on. Everything is laid out in a 360-unit-wide design
 * space and [u] scales that to the real canvas.
 *
 * One clock ([t]) drives everything: every ramp reads the same `t`.
 */
class Stage(val scope: DrawScope, val t: Float) {
    /**
     * Pixels per design unit. For example, a 1080-pixel-wide canvas gives u = 3.
     */
    val u = scope.size.width / 360f

    /** An eased 0→1 ramp of [t] over `a..b`: `3v²−2v³`. */
    fun ramp(a: Float, b: Float): Float {
        // Callers must keep b > a. When a == b and t == a this is 0/0, and the NaN gets through
        // coerceIn. Past either end v clamps, so the ramp holds at 0 or 1.
        val v = ((t - a) / (b - a)).coerceIn(0f, 1f)
        // Smoothstep: v = 0.25 gives 0.15625, v = 0.5 gives 0.5, and the slope is zero at both
        // ends.
        return v * v * (3f - 2f * v)
    }

    /**
     * Fades in over a..b and back out over off..fade, so callers should keep b ≤ off. Once t
     * passes fade the result is 0 and the draw helpers skip it.
     */
    fun show(a: Float, b: Float, off: Float, fade: Float) = ramp(a, b) * (1f - ramp(off, fade))

    fun fill(x: Float, y: Float, w: Float, h: Float, r: Float, a: Float = 1f, color: Color) {
        // Alpha at or below 0 skips the draw. Values above 1 are clamped.
        if (a <= 0f) return
        scope.drawRoundRect(color, Offset(x * u, y * u), Size(w * u, h * u), CornerRadius(r * u), alpha = a.coerceIn(0f, 1f))
    }

    fun outline(
        x: Float, y: Float, w: Float, h: Float, r: Float, color: Color, width: Float, a: Float
    ) = if (a <= 0f) Unit else scope.drawRoundRect(
        color, Offset(x * u, y * u), Size(w * u, h * u), CornerRadius(r * u), Stroke(width * u), a.coerceIn(0f, 1f)
    )

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, width: Float, a: Float, color: Color) {
        if (a <= 0f) return
        scope.drawLine(
            color, Offset(x1 * u, y1 * u), Offset(x2 * u, y2 * u), width * u, StrokeCap.Round, alpha = a.coerceIn(0f, 1f)
        )
    }

    fun dot(cx: Float, cy: Float, r: Float, a: Float, color: Color) {
        if (a <= 0f) return
        scope.drawCircle(color, r * u, Offset(cx * u, cy * u), alpha = a.coerceIn(0f, 1f))
    }

    /** A stroked curve from `(x1, y)` to `(x2, y)` that reaches [peak] at its middle. */
    fun arc(x1: Float, y: Float, x2: Float, peak: Float, width: Float, a: Float, color: Color) {
        if (a <= 0f) return
        val path = Path()
        val py = y * u
        path.moveTo(x1 * u, py)
        // A quadratic's midpoint is (start + 2·control + end)/4, so a control y of 2·peak − y puts
        // the middle exactly at peak. For example, y = 100 and peak = 80 give a control of 60 and
        // a midpoint of (100 + 120 + 100)/4 = 80.
        path.quadraticTo((x1 + x2) / 2f * u, (2f * peak - y) * u, x2 * u, py)
        scope.drawPath(path, color, alpha = a.coerceIn(0f, 1f), style = Stroke(width * u, cap = StrokeCap.Round))
    }

    /** The filled blob shape of [markPath] inside the box. */
    fun blob(cx: Float, cy: Float, rx: Float, ry: Float, color: Color, a: Float) {
        if (a <= 0f) return
        // Index 3 reaches markPath's else branch, which gives the closed blob.
        scope.drawPath(markPath(cx, cy, rx, ry, 3), color, alpha = a.coerceIn(0f, 1f))
    }

    /** Two strokes forming an arrow head: 0 up, 1 down, 2 left, anything else right. */
    fun chevron(x: Float, y: Float, alpha: Float, dir: Int, color: Color) {
        when (dir) {
            0 -> {
                val low = y + 8f
                val high = y - 8f
                // Each arm is 16 wide and 16 tall, with its point 8 units from (x, y).
                line(x - 16f, low, x, high, 6f, alpha, color)
                line(x, high, x + 16f, low, 6f, alpha, color)
            }
            1 -> {
                val high = y - 8f
                val low = y + 8f
                line(x - 16f, high, x, low, 6f, alpha, color)
                line(x, low, x + 16f, high, 6f, alpha, color)
            }
            2 -> {
                val right = x + 8f
                val left = x - 8f
                line(right, y - 16f, left, y, 6f, alpha, color)
                line(left, y, right, y + 16f, 6f, alpha, color)
            }
            else -> {
                val left = x - 8f
                val right = x + 8f
                line(left, y - 16f, right, y, 6f, alpha, color)
                line(right, y, left, y + 16f, 6f, alpha, color)
            }
        }
    }

    /** Runs [block] with drawing clipped to the given box. */
    fun clipped(x: Float, y: Float, w: Float, h: Float, block: () -> Unit) {
        scope.clipRect(x * u, y * u, (x + w) * u, (y + h) * u) {
            block()
        }
    }

    /** The dark hill along the bottom of the picture. */
    fun dome(a: Float) {
        val path = Path()
        val left = -10f * u
        val top = 515f * u
        path.moveTo(left, top)
        val right = 370f * u
        // The hill runs 10 units past both edges. With a control y of 391, its crest sits at (515
        // + 782 + 515)/4 = 453.
        path.quadraticTo(180f * u, 391f * u, right, top)
        val bottom = u * 940f
        path.lineTo(right, bottom)
        path.lineTo(left, bottom)
        path.close()
        scope.drawPath(path, Ink.Dark, alpha = a.coerceIn(0f, 1f))
    }

    /** A touch indicator; [press] grows the halo and shrinks the fingertip. */
    fun finger(x: Float, y: Float, press: Float, a: Float) {
        if (a <= 0f) return
        // The fingertip radius goes from 24 to 20 as press goes 0→1. The value is not clamped
        // beyond that range.
        val r = lerp(24f, 20f, press)
        // The halo is drawn first so the fingertip covers it. At press 0 its radius equals the
        // fingertip's, so it stays hidden. At press 1 it reaches 34.
        dot(x, y, press * 14f + r, a * 0.4f, Ink.Moss)
        dot(x, y, r, a * 0.92f, Ink.Text)
        ring(x, y, r, 3f, a * 0.6f, color = Ink.Dark)
    }

    fun ring(cx: Float, cy: Float, r: Float, color: Color, w: Float, a: Float) = ring(cx, cy, r, w, a, color = color)

    fun ring(cx: Float, cy: Float, r: Float, w: Float, a: Float = 1f, sweep: Float = 1f, color: Color) {
        if (a <= 0f || sweep <= 0f) return
        // Starts at 12 o'clock (−90°) and sweeps clockwise. For example, sweep 0.25 draws a
        // quarter circle.
        scope.drawArc(
            color, -90f, 360f * sweep, false, Offset((cx - r) * u, (cy - r) * u), Size(2f * r * u, 2f * r * u),
            alpha = a.coerceIn(0f, 1f), style = Stroke(w * u, cap = StrokeCap.Round)
        )
    }

    /**
     * Strokes mark [index]; when [p] < 1f only that fraction of its length is drawn.
     */
    fun mark(
        index: Int, cx: Float, cy: Float, rx: Float, ry: Float,
        color: Color, w: Float, p: Float = 1f, a: Float = 1f
    ) {
        if (a <= 0f || p <= 0f) return
        var path = markPath(cx, cy, rx, ry, index)
        // A p of 1 or more draws the whole path without measuring it.
        if (p < 1f) {
            val measure = PathMeasure().apply { setPath(path.asAndroidPath(), false) }
            val dst = Path()
            // Keeps the first measure.length·p of the path. For example, p = 0.5 draws the first
            // half.
            measure.getSegment(0f, measure.length * p, dst.asAndroidPath(), true)
            path = dst
        }
        scope.drawPath(
            path, color, alpha = a.coerceIn(0f, 1f),
            style = Stroke(w * u, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
    }

    /**
     * The outline of mark [index] in the box `(x, y, w, h)`: shapes 0–2 are open strokes, any other
     * index is a closed blob.
     */
    fun markPath(x: Float, y: Float, w: Float, h: Float, index: Int): Path {
        val path = Path()
        // Maps a fraction of the box to pixels. Fractions outside 0..1 (−0.02) put the blob's
        // control points just past the box.
        fun px(k: Float) = (w * k + x) * u
        fun py(k: Float) = (h * k + y) * u
        when (index) {
            0 -> {
                path.moveTo(px(0.12f), py(0.32f))
                path.cubicTo(px(0.25f), py(0.05f), px(0.42f), py(0.08f), px(0.45f), py(0.26f))
                path.cubicTo(px(0.48f), py(0.45f), px(0.6f), py(0.48f), px(0.86f), py(0.14f))
            }
            1 -> {
                path.moveTo(px(0.16f), py(0.5f))
                path.cubicTo(px(0.3f), py(0.78f), px(0.68f), py(0.8f), px(0.84f), py(0.46f))
            }
            2 -> {
                path.moveTo(px(0.22f), py(0.88f))
                val dip = py(0.7f)
                path.cubicTo(px(0.34f), dip, px(0.48f), py(0.95f), px(0.6f), py(0.8f))
                path.cubicTo(px(0.68f), dip, px(0.76f), py(0.74f), px(0.82f), py(0.86f))
            }
            else -> {
                val startX = px(0.5f)
                val startY = py(0.08f)
                path.moveTo(startX, startY)
                val lowY = py(0.72f)
                path.cubicTo(px(0.85f), py(0.02f), px(1f), py(0.45f), px(0.84f), lowY)
                path.cubicTo(px(0.7f), py(0.98f), px(0.28f), py(1f), px(0.12f), lowY)
                path.cubicTo(px(-0.02f), py(0.42f), px(0.18f), py(0.12f), startX, startY)
                path.close()
            }
        }
        return path
    }

    /**
     * The point at length fraction [f] (0→1) along mark [index] laid over the full
     * (0,87)–(360,478) box, or [Offset.Unspecified] if it can't be measured.
     */
    fun markPoint(index: Int, f: Float): Offset {
        // markPath already multiplies by u, so pos comes back in pixels. The box spans design x
        // 0..360 and y 87..565.
        val measure = PathMeasure().apply { setPath(markPath(0f, 87f, 360f, 478f, index).asAndroidPath(), false) }
        val len = measure.length * f.coerceIn(0f, 1f)
        val pos = FloatArray(2)
        val tan = FloatArray(2)
        return if (measure.getPosTan(len, pos, tan)) Offset(pos[0], pos[1]) else Offset.Unspecified
    }

    /**
     * Dividing by u turns the pixel point back into design units so it can be fed to the other
     * helpers.
     */
    fun markX(index: Int, f: Float) = markPoint(index, f).x / u
    fun markY(index: Int, f: Float) = markPoint(index, f).y / u

    /** Runs [block] shifted by `(x, y)`. */
    fun moved(x: Float, y: Float, block: () -> Unit) {
        scope.translate(x * u, y * u) {
            block()
        }
    }

    /** A paper card with up to three marks drawn on it. */
    fun note(x: Float, y: Float, w: Float, h: Float, kind: Int, alpha: Float = 1f) {
        fill(x, y, w, h, 2f, alpha, Ink.Paper)
        // The stroke is 2.4% of the card width, so a 100-wide card gets a 2.4 stroke.
        val strokeWidth = w * 0.024f
        // kind counts how many marks to show: 0 shows the bare card and 3 or more shows all
        // three.
        if (kind > 0) mark(0, x, y, w, h, Ink.Blue, strokeWidth, 1f, alpha)
        if (kind > 1) mark(1, x, y, w, h, Ink.Pink, strokeWidth, 1f, alpha)
        if (kind > 2) mark(2, x, y, w, h, Ink.Green, strokeWidth, 1f, alpha)
    }

    /** A pen with its tip at `(x, y)`; the band turns moss green while [active]. */
    fun pen(x: Float, y: Float, a: Float, active: Boolean) {
        line(x + 4f, y - 4f, x + 110f, y - 110f, 14f, a, Ink.Dark)
        line(x, y, x + 14f, y - 14f, 6f, a, Ink.Muted)
        line(x + 34f, y - 34f, x + 54f, y - 54f, 7f, a, if (active) Ink.Moss else Ink.Muted)
    }

    fun playGlyph(x: Float, y: Float, size: Float, a: Float, color: Color) {
        if (a <= 0f) return
        val path = Path()
        // The triangle's flat side is at x − 0.6·size and its tip at x + size.
        val left = (x - 0.6f * size) * u
        path.moveTo(left, (y - size) * u)
        path.lineTo((x + size) * u, y * u)
        path.lineTo(left, (y + size) * u)
        path.close()
        scope.drawPath(path, color, alpha = a.coerceIn(0f, 1f))
    }

    fun plus(x: Float, y: Float, size: Float, a: Float, color: Color) {
        val width = size * 0.26f
        line(x - size, y, x + size, y, width, a, color)
        line(x, y - size, x, y + size, width, a, color)
    }

    /** A small disc filled with a sweep of [rainbowInks]. */
    fun rainbow(x: Float, y: Float, alpha: Float) {
        if (alpha <= 0f) return
        val center = Offset(x * u, y * u)
        scope.drawCircle(Brush.sweepGradient(rainbowInks, center), 15f * u, center, alpha = alpha.coerceIn(0f, 1f))
    }

    /** Runs [block] scaled by [factor] around `(px, py)`. */
    fun scaled(factor: Float, px: Float, py: Float, block: () -> Unit) {
        scope.scale(factor, Offset(px * u, py * u)) {
            block()
        }
    }

    /** A stem with two leaves. */
    fun sprout(a: Float, color: Color) {
        if (a <= 0f) return
        line(47f, 93f, 47f, 84.2f, 2.24f, a, color)
        val path = Path()
        val stemX = 47f * u
        val stemY = 85f * u
        path.moveTo(stemX, stemY)
        val leftX = 39f * u
        val tipY = 77f * u
        path.cubicTo(leftX, stemY, leftX, tipY, leftX, tipY)
        val midY = 81.8f * u
        path.cubicTo(46.2f * u, tipY, stemX, midY, stemX, stemY)
        val rightX = 55f * u
        path.cubicTo(rightX, 84.2f * u, rightX, tipY, rightX, tipY)
        path.cubicTo(48.6f * u, tipY, stemX, midY, stemX, stemY)
        scope.drawPath(path, color, alpha = a.coerceIn(0f, 1f))
    }

    /** Two pages of [paletteInks] swatches along a curve; [page] slides between them. */
    fun swatches(page: Float, a: Float) {
        clipped(10f, 450f, 306f, 90f) {
            for (row in 0 until 2) {
                for (i in 0 until 10) {
                    // Rows sit 304 apart. At page 0, row 0 spans x 28..301.6 and row 1 starts past
                    // the clip. At page 1, row 1 slides into that same place.
                    val x = (row - page) * 304f + (i * 30.4f + 28f)
                    val k = (x - 180f) / 152f
                    // A parabola with its low point at (180, 477). The end swatches (k = ±1) sit
                    // at 477 + 39 = 516.
                    val y = k * 39f * k + 477f
                    dot(x, y, 15f, a, paletteInks[row][i])
                }
            }
        }
        rainbow(332f, 516f, a)
    }

    fun tick(x: Float, y: Float, size: Float, a: Float, color: Color) {
        // The short arm ends at (x − size/3, y + 0.7·size), and the long arm rises to (x + size, y
        // − 0.7·size).
        val midX = x - size / 3f
        val drop = size * 0.7f
        val midY = y + drop
        val width = size * 0.3f
        line(x - size, y, midX, midY, width, a, color)
        line(midX, midY, x + size, y - drop, width, a, color)
    }

    /** Runs [block] rotated by [degrees] around `(px, py)`. */
    fun turned(degrees: Float, px: Float, py: Float, block: () -> Unit) {
        scope.rotate(degrees, Offset(px * u, py * u)) {
            block()
        }
    }

    fun undoGlyph(x: Float, a: Float, color: Color) {
        if (a <= 0f) return
        val path = Path()
        val left = x - 12f
        path.moveTo(left * u, 24f * u)
        path.cubicTo((x - 6f) * u, 10.799999f * u, (14.400001f + x) * u, 13.200001f * u, (x + 12f) * u, 30f * u)
        scope.drawPath(path, color, alpha = a.coerceIn(0f, 1f), style = Stroke(2.8799999f * u, cap = StrokeCap.Round))
        line(left, 24f, left, 14.4f, 2.8799999f, a, color)
        line(left, 24f, x - 2.4f, 25.2f, 2.8799999f, a, color)
    }

    /** A line of text growing to the right as [p] goes 0→1, with a gap after the first word. */
    fun words(p: Float, a: Float, color: Color) {
        val length = 140f * p
        line(110f, 260f, min(length, 60f) + 110f, 260f, 12f, a, color)
        // The first word stops at 170 once length reaches 60. Nothing grows until length passes
        // 76, and then the second word starts at 186. That leaves a 16-unit gap, and at p = 1 the
        // line ends at 250.
        if (length > 76f) {
            line(186f, 260f, 110f + length, 260f, 12f, a, color)
        }
    }

    companion object {
        /**
         * The first and last colors match so the sweep gradient joins without a seam.
         */
        val rainbowInks = listOf(
            Color(0xFFFF3B30), Color(0xFFFFCC00), Color(0xFF34C759), Color(0xFF00C7BE),
            Color(0xFF007AFF), Color(0xFFAF52DE), Color(0xFFFF3B30)
        )

        val toolInks = listOf(Ink.Blue, Ink.Pink, Ink.Moss, Ink.Gold, Ink.Text)

        val paletteInks = listOf(
            listOf(
                Color(0xFF17171B), Color(0xFFE53935), Color(0xFFFB8C00), Color(0xFFFDD835), Color(0xFF43A047),
                Color(0xFF1E88E5), Color(0xFF8E24AA), Color(0xFF6D4C41), Color(0xFFF06292), Color(0xFFFFFFFF)
            ),
            listOf(
                Color(0xFFF7C6C7), Color(0xFFFAD9B0), Color(0xFFFBEFB3), Color(0xFFCDEAC0), Color(0xFFB9E3E8),
                Color(0xFFBFD3F5), Color(0xFFD6C8F2), Color(0xFFF3CDE6), Color(0xFFE6E6E6), Color(0xFFD9CBB8)
            )
        )

        /** The height of the curve along the dome at design x [x]. */
        fun arcY(x: Float): Float {
            // A parabola through (182, 527). At x = 44 or 320, k = ±1 and y = 556.
            val k = (x - 182f) / 138f
            return 29f * k * k + 527f
        }

        /**
         * fraction is not clamped, so values outside 0..1 extrapolate.
         */
        fun lerp(start: Float, stop: Float, fraction: Float) = (stop - start) * fraction + start
    }
}
