/*
 * Turns raw pointer samples into a drawable stroke one point at a time. Each add updates the
 * shared loop-closure state and records a fade weight. It then re-smooths every vertex from the
 * steady frontier on with a Gaussian-weighted linear fit over time, and rebuilds the curve tail by
 * densifying each vertex segment with a spline. Vertices and curve points behind the time-based
 * frontiers stop changing, so the first settled curve points stay put while later ones may be
 * replaced on the next add.
 */
package app.pritanix.domain.drawing

import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Incremental live-path smoother: Gaussian-weighted smoothing of the raw input in time, a
 * loop-closure pull toward the first point, and a spline-densified curve whose settled prefix
 * is kept across additions.
 */
internal class StrokeSmoother(
    private val smoothing: Smoothing,
    private val closure: LoopClosureAssist,
    unitHeight: Float,
) {
    // Raw input and its temporal coordinates.  A missing timestamp is the previous one + 8f.
    private val raw = ArrayList<NormalizedPoint>()
    /**
     * Parallel to raw, influences and steadied: index i in each list refers to the same input
     * sample.
     */
    private val times = ArrayList<Float>()

    // The loop-closure fade weight per point, computed once at its append.
    private val influences = ArrayList<Float>()

    // Smoothed vertices: indices below [steady] are no longer recomputed.
    private val steadied = ArrayList<NormalizedPoint>()
    private var steady = 0

    // Emitted curve: the first [finalPoints] points are kept across additions, and emission
    // resumes at vertex [finalSegments].
    val curve = ArrayList<NormalizedPoint>()
    private var finalPoints = 0
    private var finalSegments = 0

    /** Number of leading [curve] points that no longer change. */
    var settled = 0
        private set
    private val yScale = 1f / unitHeight

    /** Appends [point]; a missing timestamp extends the last one by 8 ms. */
    fun add(point: NormalizedPoint) {
        // The assist's start, previous, length, excursion and attracted fields carry state between
        // calls, and this method both reads and writes them.
        val assist = closure
        val aspectRatio = assist.aspectRatio
        val px = point.x
        val py = point.y
        // With no timestamps at all, the samples get times 0, 8, 16 and so on.
        val t = point.timeOffsetMillis?.toFloat() ?: ((times.lastOrNull() ?: -8f) + 8f)
        val threshold = assist.radius
        val first = assist.start
        val influence = if (first == null) {
            assist.start = point
            assist.previous = point
            0f
        } else {
            val prev = assist.previous!!
            // Path length and distance from the first point divide the y difference by
            // aspectRatio.
            assist.length = hypot(px - prev.x, (py - prev.y) / aspectRatio) + assist.length
            assist.previous = point
            val distance = hypot(px - first.x, (py - first.y) / aspectRatio)
            assist.excursion = max(assist.excursion, distance)
            // The pull stays off until the stroke has both wandered far enough from its start and
            // covered enough path. With radius 0.02 that means an excursion of at least 0.12 and a
            // length of at least 0.32.
            if (assist.excursion < max(0.1f, 6f * threshold)
                || assist.length < max(0.3f, 16f * threshold)
            ) {
                0f
            } else {
                // Attach within the radius, detach beyond 1.35 radii.
                if (assist.attracted && distance > 1.35f * threshold) {
                    assist.attracted = false
                }
                if (!assist.attracted && distance <= threshold) assist.attracted = true
                if (assist.attracted) {
                    // With radius 0.02 and distance 0.012, u = 0.008 / 0.016 = 0.5, and the fade
                    // is (3 - 1) * 0.25 = 0.5.
                    val u = ((threshold - distance) / (threshold * 0.8f)).coerceIn(0f, 1f)
                    // Smoothstep of the fade.
                    (3f - u * 2f) * (u * u)
                } else 0f
            }
        }
        influences.add(influence)
        raw.add(point)
        times.add(t)
        // This is a placeholder entry that the loop below overwrites.
        steadied.add(point)

        // Re-smooth every point from the steady frontier on.
        val window = smoothing.sigmaMillis * 3f
        // This is 2σ², so each weight is exp(-Δ² / (2σ²)), and only samples within 3σ of the
        // centre are summed.
        val variance = smoothing.sigmaMillis * 2f * smoothing.sigmaMillis
        var i = steady
        while (i < raw.size) {
            // The newest point is taken raw rather than fitted.
            val smoothed = if (i == raw.size - 1) {
                raw[i]
            } else {
                val windowTime = times[i]
                var front = i
                // This grows the window outward while neighbouring timestamps stay within 3σ of
                // the centre sample.
                while (front > 0 && windowTime - times[front - 1] <= window) front--
                var back = i
                while (back < raw.size - 1 && times[back + 1] - windowTime <= window) back++
                // Gaussian-weighted linear fit in time, per axis; the weighted mean when the
                // fit is degenerate.
                var sigma = 0f
                var sigmaDelta = 0f
                var sigmaDeltaSquared = 0f
                var sigmaX = 0f
                var sigmaY = 0f
                var sigmaXDelta = 0f
                var sigmaYDelta = 0f
                for (j in front..back) {
                    val delta = times[j] - windowTime
                    val weight = exp((-delta * delta / variance).toDouble()).toFloat()
                    sigma += weight
                    sigmaDelta += weight * delta
                    sigmaDeltaSquared += weight * delta * delta
                    sigmaX += weight * raw[j].x
                    sigmaY += weight * raw[j].y
                    sigmaXDelta += weight * delta * raw[j].x
                    sigmaYDelta += weight * delta * raw[j].y
                }
                // The denominator equals sigma² times the weighted variance of the time offsets. A
                // near-constant time window therefore falls back to the weighted mean.
                val slopeDenominator = sigma * sigmaDeltaSquared - sigmaDelta * sigmaDelta
                if (slopeDenominator <= sigma * sigma * 1f) {
                    raw[i].copy(x = sigmaX / sigma, y = sigmaY / sigma)
                } else {
                    // This is the intercept of the weighted least-squares line at delta = 0, i.e.
                    // the fitted position at this sample's own time.
                    raw[i].copy(
                        x = (sigmaDeltaSquared * sigmaX - sigmaDelta * sigmaXDelta) / slopeDenominator,
                        y = (sigmaDeltaSquared * sigmaY - sigmaDelta * sigmaYDelta) / slopeDenominator,
                    )
                }
            }
            val fade = influences[i]
            val starting = assist.start
            // The fade blends toward the first raw point: a fade of 0 keeps the smoothed point,
            // and a fade of 1 lands exactly on the start.
            steadied[i] = if (starting != null) {
                smoothed.copy(
                    x = (starting.x - smoothed.x) * fade + smoothed.x,
                    y = (starting.y - smoothed.y) * fade + smoothed.y,
                )
            } else {
                smoothed
            }
            i++
        }
        // A point is steady once it is more than three sigmas older than the newest point.
        while (steady < raw.size && t - times[steady] > window) steady++

        // Drop the unsettled tail of the curve and re-emit it from vertex [finalSegments].
        while (curve.size > finalPoints) curve.removeAt(curve.size - 1)
        // The curve always begins at the first vertex, even before it is steady.
        if (curve.isEmpty()) curve.add(steadied[0])
        // Once the first vertex is steady, the curve's first point becomes final.
        if (finalPoints == 0 && steady >= 1) finalPoints = 1
        var segment = finalSegments
        val lastSegment = steadied.size - 1
        while (segment < lastSegment) {
            val p1 = steadied[segment]
            val next = segment + 1
            val p2 = steadied[next]
            // Past 40000 curve points, segments only append their end vertex without
            // densification.
            if (curve.size < 40000) {
                val before = steadied.getOrNull(segment - 1)
                val after = steadied.getOrNull(segment + 2)
                val p0x = p1.x.toDouble()
                val p0y = p1.y.toDouble() * yScale
                val p1x = p2.x.toDouble()
                val p1y = p2.y.toDouble() * yScale
                // Geometry is measured with y scaled by 1/unitHeight. Segments shorter than 0.002
                // in that space get no inserted points.
                val inserted: List<NormalizedPoint> = if (hypot(p1x - p0x, p1y - p0y) < 0.002) {
                    emptyList()
                } else {
                    // Missing or coincident neighbours are reflected through the segment's ends.
                    val c0x: Double
                    val c0y: Double
                    if (before != null && hypot(before.x - p1.x, (before.y - p1.y) * yScale) > 0f) {
                        c0x = before.x.toDouble()
                        c0y = before.y.toDouble() * yScale
                    } else {
                        // For p0=(0,0) and p1=(1,0), the reflected control point is (-1,0).
                        c0x = 2.0 * p0x - p1x
                        c0y = 2.0 * p0y - p1y
                    }
                    val c3x: Double
                    val c3y: Double
                    if (after != null && hypot(after.x - p2.x, (after.y - p2.y) * yScale) > 0f) {
                        c3x = after.x.toDouble()
                        c3y = after.y.toDouble() * yScale
                    } else {
                        c3x = 2.0 * p1x - p0x
                        c3y = 2.0 * p1y - p0y
                    }
                    val spline = StrokeCurve.Spline(c0x, c0y, p0x, p0y, p1x, p1y, c3x, c3y)
                    val driftSquared = max(
                        spline.driftAt(0.25, p0x, p0y, p1x, p1y),
                        max(spline.driftAt(0.5, p0x, p0y, p1x, p1y), spline.driftAt(0.75, p0x, p0y, p1x, p1y)),
                    )
                    // The maximum drift sampled at t = 0.25, 0.5 and 0.75 sets the subdivision
                    // count, clamped to 1..32. A count of 1 inserts nothing.
                    val segments = min(
                        32,
                        max(1, ceil(sqrt(driftSquared / 3.9999998989515007e-05)).toInt()),
                    )
                    if (segments == 1) emptyList() else {
                        val length = segments - 1
                        val vertexX = DoubleArray(length)
                        val vertexY = DoubleArray(length)
                        val lengthPrefix = DoubleArray(segments)
                        var polylineLength = 0.0
                        var previousX = p0x
                        var previousY = p0y
                        // Interior points are sampled at uniform parameter steps, and their
                        // cumulative chord lengths are recorded.
                        for (j in 1 until segments) {
                            val pair = spline.at(j.toDouble() / segments)
                            val x = pair.first
                            val y = pair.second
                            vertexX[j - 1] = x
                            vertexY[j - 1] = y
                            polylineLength += hypot(x - previousX, y - previousY)
                            lengthPrefix[j - 1] = polylineLength
                            previousX = x
                            previousY = y
                        }
                        val totalLength = polylineLength + hypot(p1x - previousX, p1y - previousY)
                        val points = ArrayList<NormalizedPoint>(length)
                        for (j in 0 until length) {
                            // Pressure and time are interpolated by arc-length fraction along the
                            // sampled polyline. When only one endpoint has a value, that value is
                            // copied.
                            val t1 = (lengthPrefix[j] / totalLength).coerceIn(0.0, 1.0)
                            val pressure1 = p1.pressure
                            val pressure2 = p2.pressure
                            val offset1 = p1.timeOffsetMillis
                            val offset2 = p2.timeOffsetMillis
                            points.add(
                                NormalizedPoint(
                                    x = vertexX[j].toFloat(),
                                    y = (vertexY[j] / yScale).toFloat(),
                                    pressure = if (pressure1 != null && pressure2 != null) {
                                        (pressure2 - pressure1) * t1.toFloat() + pressure1
                                    } else pressure1 ?: pressure2,
                                    timeOffsetMillis = if (offset1 != null && offset2 != null) {
                                        ((offset2 - offset1) * t1 + offset1).roundToInt()
                                    } else offset1 ?: offset2,
                                )
                            )
                        }
                        points
                    }
                }
                curve.addAll(inserted)
            }
            curve.add(p2)
            // When the vertices on both sides of this segment (segment-1 and segment+2) are below
            // steady, the segment's points are frozen, and the next add resumes after it.
            if (segment + 2 < steady) {
                // Both neighbours of this segment are steady, so its points are final.
                finalSegments = next
                finalPoints = curve.size
            }
            segment = next
        }
        // The value is exposed so callers know how many leading curve points they can treat as
        // fixed.
        settled = finalPoints
    }
}
