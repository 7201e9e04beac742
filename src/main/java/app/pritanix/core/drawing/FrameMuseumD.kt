/*
 * Supplies the geometry and paint pieces a frame painter puts together: cubic Bezier points,
 * ellipse and polygon paths, color and triple blending, and preset Paint objects. The tube, ogee
 * and band tables are fixed data for callers to read, and Rail maps rail-local (u, v) values to
 * canvas points. Every helper returns a new Path, Paint or array and keeps no state, so calls can
 * come in any order.
 */
package app.pritanix.core.drawing

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/** Geometry and paint helpers for the museum frame: Bezier curves, polygons, ellipses and rails. */
internal object FrameMuseumD {

    /** A 2D point or direction. */
    class Pt(val x: Float, val y: Float)

    // Tube x/y offsets and scale factors, indexed together.
    val TUBE_X = floatArrayOf(0.32f, 0f, -0.12f, -0.20f, -0.25f)
    val TUBE_Y = floatArrayOf(0.42f, 0f, -0.16f, -0.27f, -0.33f)
    /**
     * Index 1 leaves a point unchanged, with both offsets 0 and scale 1.
     */
    val TUBE_K = floatArrayOf(1.05f, 1f, 0.68f, 0.36f, 0.13f)

    // Control points of the cubic ogee curve, from (1, 0) to (0, 1).
    val OGEE: List<Pt> = listOf(Pt(1f, 0f), Pt(0.55f, 0f), Pt(0.35f, 0.85f), Pt(0f, 1f))

    /** One band of the frame profile between u0 and u1: lean curve, specular strength, optional occlusion. */
    class Band(
        val u0: Float,
        val u1: Float,
        val lean: (Float) -> Float,
        val specular: Float = 1f,
        val occlusion: ((Float) -> Float)? = null,
    )

    // Lean is either a constant or an arcsine sway across the band.
    val BANDS: List<Band> = listOf(
        Band(0.00f, 0.17f, { t -> asin(t * 2f - 1f) * 0.8f }),
        Band(0.17f, 0.20f, { _ -> -0.25f }),
        Band(0.20f, 0.68f, { t -> sin(t * PI.toFloat()) * 0.35f }, 0.30f, { t -> sin(t * PI.toFloat()) }),
        Band(0.68f, 0.73f, { t -> asin(t * 2f - 1f) * 0.5f }),
        Band(0.73f, 0.76f, { _ -> 1.15f }, specular = 0.30f),
        Band(0.76f, 0.93f, { t -> asin(t * 2f - 1f) * 0.85f }),
        Band(0.93f, 0.955f, { _ -> 0.08f }),
        Band(0.955f, 1f, { _ -> 0.95f }, specular = 0.4f),
    )

    /** A lean that stays [lean] across the band. */
    fun flat(lean: Float): (Float) -> Float = { _ -> lean }

    /** A lean that sways by an arcsine across the band, scaled by [amount]. */
    fun rounded(amount: Float): (Float) -> Float = { t -> asin(t * 2f - 1f) * amount }

    // The frieze band's wave lean, and its occlusion that deepens toward the band's middle.
    val frieze: (Float) -> Float = { t -> sin(t * PI.toFloat()) * 0.35f }
    val friezeShade: (Float) -> Float = { t -> sin(t * PI.toFloat()) }

    /** A straight frame rail: origin, direction, normal, length and cross width. */
    class Rail(
        val ox: Float,
        val oy: Float,
        val dx: Float,
        val dy: Float,
        val nx: Float,
        val ny: Float,
        val len: Float,
        val cw: Float,
    ) {
        /** Point at distance u along the rail and v along its normal. */
        fun at(u: Float, v: Float): Pt = Pt(ox + dx * u + nx * v, oy + dy * u + ny * v)

        /** Trapezoid between the insets a and b across the rail. */
        fun trap(a: Float, b: Float): List<Pt> = listOf(at(a, a), at(len - a, a), at(len - b, b), at(b, b))
    }

    /** Point on the cubic Bezier given by the four control points at parameter t. */
    fun bez(t: Float, p: List<Pt>): Pt {
        // Bernstein weights share k = 3s, so b1 = 3s²t and b2 = 3st². The four weights sum to 1,
        // so t = 0 returns p[0] and t = 1 returns p[3]. For OGEE at t = 0.5 the weights are 0.125,
        // 0.375, 0.375 and 0.125, which gives (0.4625, 0.44375). p needs at least four points.
        val s = 1f - t
        val b0 = s * s * s
        val k = 3f * s
        val b1 = s * k * t
        val b2 = k * t * t
        val b3 = t * t * t
        val x = p[0].x * b0 + p[1].x * b1 + p[2].x * b2 + p[3].x * b3
        val y = b0 * p[0].y + b1 * p[1].y + b2 * p[2].y + b3 * p[3].y
        return Pt(x, y)
    }

    /** Linear RGB blend from color a to color b. */
    fun blend(t: Float, a: Int, b: Int): Int = Color.rgb(
        channel(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
        channel(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
        channel(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t),
    )

    /**
     * Rounds first and then clamps, so 255.6 becomes 255 and -3.2 becomes 0. This keeps blend in
     * range even when t lies outside 0..1.
     */
    fun channel(v: Float): Int = v.roundToInt().coerceIn(0, 255)

    /** Ellipse with radii rx, ry centered at c and rotated toward dir. */
    fun ellipse(c: Pt, dir: Pt, rx: Float, ry: Float): Path {
        val path = Path()
        // The oval is built around the origin so that the rotation turns it about its own center.
        // postTranslate then moves it to c. Translating first would swing the ellipse around the
        // canvas origin.
        path.addOval(-rx, -ry, rx, ry, Path.Direction.CW)
        val matrix = Matrix()
        // Only the angle of dir is used, so it need not be a unit vector. A zero dir gives
        // atan2(0, 0) = 0, which means no rotation.
        matrix.setRotate(Math.toDegrees(atan2(dir.y, dir.x).toDouble()).toFloat())
        matrix.postTranslate(c.x, c.y)
        path.transform(matrix)
        return path
    }

    fun fill(color: Int): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = color
        return paint
    }

    fun line(color: Int, width: Float): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width
        paint.color = color
        return paint
    }

    /** Component-wise lerp of two three-element arrays. */
    fun mix(t: Float, a: FloatArray, b: FloatArray): FloatArray {
        val out = FloatArray(3)
        for (i in 0 until 3) {
            val start = a[i]
            // t = 0 gives a and t = 1 gives b. Only the first three elements are read, so shorter
            // arrays throw.
            out[i] = (b[i] - start) * t + start
        }
        return out
    }

    /** Unit vector of (x, y); a zero vector stays zero. */
    fun norm(x: Float, y: Float): Pt {
        var l = hypot(x, y)
        // The divisor becomes 1 for a zero vector, which avoids 0/0 = NaN and returns (0, 0). For
        // example, (3, 4) becomes (0.6, 0.8).
        if (l == 0f) {
            l = 1f
        }
        return Pt(x / l, y / l)
    }

    fun open(pts: List<Pt>): Path {
        val path = Path()
        // pts must not be empty, because pts[0] throws. A single point gives a path that only
        // moves and never draws.
        path.moveTo(pts[0].x, pts[0].y)
        for (i in 1 until pts.size) {
            path.lineTo(pts[i].x, pts[i].y)
        }
        return path
    }

    fun poly(pts: List<Pt>): Path {
        val path = Path()
        path.moveTo(pts[0].x, pts[0].y)
        for (i in 1 until pts.size) {
            path.lineTo(pts[i].x, pts[i].y)
        }
        // Closing adds the last edge back to the first point. That edge is the only difference
        // from open, and it gives strokes a closed outline.
        path.close()
        return path
    }

    fun rounded(color: Int, width: Float): Paint {
        val paint = line(color, width)
        // Round caps and joins keep short strokes and sharp corners from ending in square or
        // mitred tips.
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        return paint
    }

    fun fill(shader: Shader): Paint {
        // Once a shader is set it supplies the RGB, so the black matters only through its full
        // alpha.
        val paint = fill(Color.BLACK)
        paint.shader = shader
        return paint
    }
}
