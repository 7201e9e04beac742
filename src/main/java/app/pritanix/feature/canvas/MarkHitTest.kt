/*
 * Decides whether a mark lies within a touch radius of a normalised point, choosing a test by mark
 * kind. Ink uses the distance to each stroke segment. Images use an outline, text or opaque-pixel
 * check. Fills use a grid cell lookup, and restyles never match. Being a function object, it can
 * be passed wherever a (Mark) -> Boolean? predicate is expected.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/** Whether [mark] actually covers [point] (in normalised space) -- within [radius]. */
internal class MarkHitTest(
    private val point: NormalizedPoint,
    private val radius: Float,
    private val ratio: CanvasAspectRatio,
    private val pictures: StickerPictures,
) : (Mark) -> Boolean? {
    override fun invoke(mark: Mark): Boolean? = when (mark) {
            is Mark.Ink -> {
                val stroke = mark.stroke
                val x = point.x
                val y = point.y
                // A stroke is touched when the point is within half its width plus the radius;
                // e.g. width 0.02 and radius 0.01 give reach 0.02.
                val reach = stroke.width / 2f + radius
                val points = stroke.points
                // With zero points the loop never runs and the result is false; a single point has
                // no segment, so it is tested as a dot below.
                if (points.size != 1) {
                    var hit = false
                    for (i in 0 until points.size - 1) {
                        val start = points[i]
                        val end = points[i + 1]
                        // Skip segments whose bounding box lies entirely out of reach.
                        if (start.x - x > reach && end.x - x > reach) continue
                        val dx = x - start.x
                        if (dx > reach && x - end.x > reach || start.y - y > reach && end.y - y > reach) continue
                        val dy = y - start.y
                        if (dy > reach && y - end.y > reach) continue
                        val segmentX = end.x - start.x
                        val segmentY = end.y - start.y
                        // A segment shorter than 1e-6 on both axes is treated as a point, which
                        // avoids dividing by a near-zero length.
                        val distance = if (abs(segmentX) < 1e-6f && abs(segmentY) < 1e-6f) {
                            hypot(start.x - x, start.y - y)
                        } else {
                            // Project the point onto the segment, clamped to its ends.
                            val t = max(0f, min(1f, (dy * segmentY + dx * segmentX) / (segmentY * segmentY + segmentX * segmentX)))
                            hypot(x - (segmentX * t + start.x), y - (t * segmentY + start.y))
                        }
                        if (distance <= reach) {
                            hit = true
                            break
                        }
                    }
                    hit
                } else {
                    val only = points[0]
                    hypot(only.x - x, only.y - y) <= reach
                }
            }
            is Mark.Image -> {
                val sticker = mark.sticker

                when {
                    (sticker.shape != null) -> sticker.touchesOutline(point, ratio, radius / 2f, false)
                    (sticker.text != null) -> sticker.covers(point, ratio, radius / 2f)
                    else -> {
                        pictures.decoded[sticker.imageId]?.let {
                            MaskEdge.opaqueAt(sticker, it, point, radius, ratio)
                        } ?: false
                    }
                }
            }
            is Mark.Fill -> {
                val fill = mark.fill
                // The point is scaled to a grid cell and flattened row by row; e.g. (0.5, 0.25) in
                // a 10x8 grid gives column 5, row 2, index 25.
                val column = (point.x * fill.gridWidth).toInt()
                val row = (point.y * fill.gridHeight).toInt()
                
                fill.covers((row * fill.gridWidth + column))
            }
            is Mark.Restyle -> false
        }
}
