package app.pritanix.domain.drawing

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * The outline each shape tool draws — pure, so the geometry is testable apart from
 * the canvas.
 */
object Shapes {

    /**
     * The outline of a shape spanning a **width × height** box around the origin.
     * An ellipse is sampled at 96 points, a line is an open segment, a rectangle and
     * the regular polygons are closed perimeters whose corners are rounded by
     * [cornerRadius] (0–1, see [roundCorners]).
     */
    fun outline(
        kind: ShapeKind,
        width: Float,
        height: Float,
        cornerRadius: Float,
    ): Outline {
        val n = kind.sides
        val hw = width / 2f
        val hh = height / 2f
        return when (kind) {
            ShapeKind.ELLIPSE -> Outline(
                List(96) {
                    // Angles start at −π/2, so the first sample is (0, −hh), matching the
                    // polygon's first vertex.
                    val a = 2.0 * PI * it / 96 - PI / 2
                    (cos(a).toFloat() * hw) to (sin(a).toFloat() * hh)
                },
                closed = true,
            )
            // An open segment centred on the origin.
            ShapeKind.LINE -> Outline(listOf(-hw to 0f, hw to 0f), closed = false)
            else -> {
                val verts =
                    if (kind == ShapeKind.RECTANGLE) {
                        listOf(
                            Vertex(-hw, -hh),
                            Vertex(hw, -hh),
                            Vertex(hw, hh),
                            Vertex(-hw, hh),
                        )
                    } else {
                        // A regular polygon with its first vertex at the top.
                        val pts = (0 until n).map { i ->
                            val a = 2 * PI * i / n - PI / 2
                            cos(a).toFloat() to sin(a).toFloat()
                        }
                        // Rescale the unit polygon so its bounds fill the box exactly.
                        val minX = pts.minOf { it.first }
                        val maxX = pts.maxOf { it.first }
                        val minY = pts.minOf { it.second }
                        val maxY = pts.maxOf { it.second }
                        // Triangle example: unit vertices y = −1, 0.5, 0.5 span only 1.5, so y is
                        // stretched by height/1.5 to touch both box edges.
                        pts.map { (x, y) ->
                            Vertex(
                                (-hw + (x - minX) / (maxX - minX) * width),
                                (-hh + (y - minY) / (maxY - minY) * height),
                            )
                        }
                    }
                val rounded = roundCorners(verts, cornerRadius)
                // Rounding can yield consecutive duplicate vertices; drop them so every
                // edge of the outline is a real segment.
                val unique = rounded.fold(ArrayList<Vertex>()) { acc, v -> if (acc.isEmpty() || acc.last() != v) acc += v; acc }
                Outline(unique.map { it.x to it.y }, closed = true)
            }
        }
    }

    /**
     * **Rounded corners** — replace each vertex with a short circular arc tangent to its
     * two edges. [radius] is clamped to 0–1 and sets the tangent length as that
     * fraction of half the shorter adjacent edge (0 = sharp = the polygon unchanged),
     * so adjacent arcs never overlap.
     */
    private fun roundCorners(
        verts: List<Vertex>,
        radius: Float,
    ): List<Vertex> {
        val count = verts.size
        val res = ArrayList<Vertex>()
        for (i in 0 until count) {
            val p = verts[(i - 1 + count) % count]
            val v = verts[i]
            val n = verts[(i + 1) % count]
            val r = radius.coerceIn(0f, 1f)
            // Tangent length d = r · min(|PV|,|VN|) / 2. For the interior angle θ at V
            // the arc radius is d·tan(θ/2) and its centre sits d/cos(θ/2) from V along
            // the bisector of the two edges.
            val toP = Vertex(p.x - v.x, p.y - v.y)
            val toN = Vertex(n.x - v.x, n.y - v.y)
            val lp = sqrt(toP.x * toP.x + toP.y * toP.y)
            val ln = sqrt(toN.x * toN.x + toN.y * toN.y)
            // A near-zero radius keeps the corner sharp, and a zero-length edge would make the
            // unit vectors below divide by zero.
            if (r <= 1e-3f || lp == 0f || ln == 0f) {
                res += v
                continue
            }
            val up = Vertex(toP.x / lp, toP.y / lp)
            val un = Vertex(toN.x / ln, toN.y / ln)
            // Rounding can push the dot product just past ±1, where acos returns NaN.
            val interior = acos((up.x * un.x + up.y * un.y).coerceIn(-1f, 1f))
            // d is at most half the shorter edge, so the arcs at both ends of an edge meet at most
            // at its midpoint.
            val d = r * min(lp, ln) / 2f
            // For a 90° corner, tan(45°) = 1, so arcR = d and the centre lies d·√2 from V.
            val arcR = d * tan(interior / 2f)
            val centreDist = d / cos(interior / 2f)
            val bx = up.x + un.x
            val by = up.y + un.y
            val blen = sqrt(bx * bx + by * by)
            // Opposite unit vectors mean a straight angle with no bisector, and cos(θ/2) would be
            // 0, so the vertex is kept.
            if (blen == 0f) {
                res += v
                continue
            }
            val cx = v.x + centreDist * (bx / blen)
            val cy = v.y + centreDist * (by / blen)
            val tp = Vertex(v.x + d * up.x, v.y + d * up.y) // tangent point on V→P
            val tn = Vertex(v.x + d * un.x, v.y + d * un.y) // tangent point on V→N
            val a0 = atan2(tp.y - cy, tp.x - cx)
            var a1 = atan2(tn.y - cy, tn.x - cx)
            var sweep = a1 - a0
            // Wrap into [−π, π] so the arc runs the short way between the tangent points.
            while (sweep > PI) sweep -= (2 * PI).toFloat()
            while (sweep < -PI) sweep += (2 * PI).toFloat()
            // One segment per 7.5° at most, never fewer than 2; a 90° corner sweeps π/2, about 12
            // segments.
            val steps = ceil(abs(sweep) / (PI / 24)).toInt().coerceAtLeast(2)
            // The range is inclusive, so both tangent points are emitted; at r = 1 one may equal
            // the neighbour's, which the outline drops.
            for (s in 0..steps) {
                val ang = a0 + sweep * s / steps
                res += Vertex(cx + arcR * cos(ang), cy + arcR * sin(ang))
            }
        }
        return res
    }

    /** A shape's outline: its bounding box spans ±w/2.
     *  For [ShapeKind.LINE] it is the two collinear endpoints instead. */
    data class Outline(val points: List<Pair<Float, Float>>, val closed: Boolean)

    /**
     * A shape's footprint in NormalizedPoint space: its [center], its [width], its
     * [aspectRatio] (width over height) and its [rotationDegrees] (`0f` except for a
     * line, where it is the line's heading).
     */
    data class Placement(
        val center: NormalizedPoint,
        val width: Float,
        val aspectRatio: Float,
        val rotationDegrees: Float,
    )

    /**
     * The footprint of a shape dragged from [startPoint] to [endPoint], centred on their
     * midpoint. A line gets its length, an aspect ratio of 24 and its heading; any other
     * shape gets the dragged box's width and width/height ratio. Null when the drag is
     * too small.
     */
    fun placement(
        kind: ShapeKind,
        startPoint: NormalizedPoint,
        endPoint: NormalizedPoint,
        aspectRatio: Float,
    ): Placement? {
        /**
         * Measured in the same x units as dx and the scaled dy; with aspectRatio 2 it is 0.01.
         */
        val minSize = 0.02f / aspectRatio // only used to reject near-zero sizes
        val dx = endPoint.x - startPoint.x
        /**
         * Scales the y difference into x units so length and heading are isotropic.
         */
        val dy = (endPoint.y - startPoint.y) * (1f / aspectRatio)
        val center = NormalizedPoint((startPoint.x + endPoint.x) / 2f, (startPoint.y + endPoint.y) / 2f)
        return if (kind == ShapeKind.LINE) {
            val length = sqrt(dx * dx + dy * dy)
            if (length < minSize) return null
            // Heading in degrees, normalized to [0, 360).
            val h = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble()).toFloat().toDouble()).toFloat() % 360f
            Placement(center, length, 24f, if (h < 0f) h + 360f else h)
        } else {
            val gw = abs(dx)
            val gh = abs(dy)
            if (gw < minSize || gh < minSize) return null
            // gh is at least minSize here, so the ratio is not a division by zero.
            Placement(center, gw, gw / gh, 0f)
        }
    }

    /** One outline point. A plain data class (like [Outline]) so the
     *  arc maths reads named fields rather than `first` / `second`. */
    private data class Vertex(val x: Float, val y: Float)
}
