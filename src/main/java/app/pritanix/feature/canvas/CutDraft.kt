package app.pritanix.feature.canvas

import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.sin

/**
 * unit points sit in a 0..1 box whose middle, 0.5, maps to centre.
 */
internal data class CutDraft(
    val unit: List<PointF>,
    val centre: PointF,
    val width: Float,
    val height: Float,
    val degrees: Float = 0f,
    val kind: CutShape = CutShape.FREEHAND
) {
    /** Rotate an offset by the shape's angle and place it about the centre. */
    fun turned(x: Float, y: Float): PointF {
        val a = Math.toRadians(degrees.toDouble())
        val c = cos(a).toFloat()
        val s = sin(a).toFloat()
        return PointF(centre.x + x * c - y * s, centre.y + x * s + y * c)
    }

    /** The shape's outline on the sheet, sizing the half-unit and turning it. */
    fun outline(): ArrayList<PointF> = ArrayList<PointF>(unit.size).apply {
        // For example, unit point (1, 0.5) with width 100 gives offset (50, 0); at 90 degrees it
        // lands 50 below centre.
        for (p in unit) add(turned((p.x - 0.5f) * width, (p.y - 0.5f) * height))
    }

    /** Whether a sheet point sits inside the rotated shape. */
    fun contains(axis: PointF): Boolean {
        // The reverse turn maps the point back into unit space before testing.
        val a = Math.toRadians((-degrees).toDouble())
        val c = cos(a).toFloat();
        val s = sin(a).toFloat()
        val dx = axis.x - centre.x;
        val dy = axis.y - centre.y
        val u = ((dx * c - dy * s) / width + 0.5f)
        val v = ((dx * s + dy * c) / height + 0.5f)
        var inside = false
        // j starts at the last point so the closing edge is tested too.
        var j = unit.size - 1
        for (i in unit.indices) {
            val pi = unit[i];
            val pj = unit[j]
            // Even-odd ray crossing. The straddle check means pj.y never equals pi.y, so the
            // division is safe.
            if ((pi.y > v) != (pj.y > v) &&
                u < (pj.x - pi.x) * (v - pi.y) / (pj.y - pi.y) + pi.x
            ) inside = !inside
            j = i
        }
        return inside
    }

    /** The shape after a whole-shape move. */
    fun moved(x: Float, y: Float): CutDraft = copy(centre = PointF(centre.x + x, centre.y + y))
}
