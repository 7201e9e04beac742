/*
 * Runs one of several bodies, picked by classId, over two captured Ints and two arguments. Classes
 * 1 and 2 draw a Mark onto an Android Canvas, treating first and second as the canvas width and
 * height in pixels by which normalized points are scaled. In both, Image marks go to ShapePainter
 * in black. Class 2 differs only for Ink marks whose brush has a non-default procedural stamp,
 * drawing them as a plain stroke instead of through StrokePainter. Class 0 and every other classId
 * pass the two Ints and a composer to StepDots or MaskEdge.PageDots.
 */
package app.pritanix.guide

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags

import app.pritanix.core.drawing.ShapePainter
import app.pritanix.core.drawing.StrokePainter
import app.pritanix.domain.drawing.BrushCap
import app.pritanix.domain.drawing.BrushSpec
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.StampSpec.Procedural
import app.pritanix.domain.drawing.getBrush
import app.pritanix.feature.canvas.MaskEdge

// Shared two-argument lambda; classId selects which body runs.
class GuideCardKtExternalSyntheticLambda1(val first: Int, val second: Int, val classId: Byte) : (Any?, Any?) -> Any? {

    /**
     * The third Int is dropped.
     */
    constructor(first: Int, second: Int, ignored: Int, classId: Byte) : this(first, second, classId)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (classId.toInt()) {
            0 -> {
                val composer = p1 as GapComposer
                StepDots(first, second, composer, updateChangedFlags(1))
                Unit
            }
            1 -> {
                val canvas = p1 as Canvas
                val mark = p2 as Mark
                // Opaque black as an ARGB int, passed to ShapePainter for Image marks.
                val color: Int? = -16777216
                if (mark is Mark.Ink) {
                    StrokePainter.paint(canvas, mark.stroke, first, second)
                } else if (mark is Mark.Image) {
                    ShapePainter.paint(canvas, mark.sticker, first, second, color)
                }
                Unit
            }
            2 -> {
                val canvas = p1 as Canvas
                val mark = p2 as Mark
                val color: Int? = -16777216
                if (mark is Mark.Ink) {
                    val stroke = mark.stroke
                    val stamp: Procedural? = getBrush(stroke).stamp
                    // Soft, jittered or textured brushes are drawn as a plain solid stroke here.
                    if (stamp != null && (stamp.hardness != 1.0f || stamp.flow != 1.0f || stamp.flowJitter != 0.0f
                                || getBrush(stroke).grain != null
                                || getBrush(stroke).wetEdge != null
                                || getBrush(stroke).sparkle != null)) {
                        val points: List<NormalizedPoint> = stroke.points
                        // An Ink mark with no points draws nothing.
                        if (points.isNotEmpty()) {
                            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
                            val paint = Paint(1)
                            paint.color = -16777216
                            paint.style = Paint.Style.STROKE
                            val brush: BrushSpec = getBrush(stroke)
                            // Width is normalized to the canvas width: a width of 0.01 times a
                            // widthFactor of 1.5 on a 1000 px canvas gives 15 px.
                            val scaledWidth = stroke.width * brush.widthFactor
                            val canvasWidth = first.toFloat()
                            paint.strokeWidth = scaledWidth * canvasWidth
                            paint.strokeJoin = Paint.Join.ROUND
                            // Only BrushCap.SQUARE keeps a square cap; every other cap is drawn
                            // round.
                            paint.strokeCap = if (getBrush(stroke).cap == BrushCap.SQUARE) Paint.Cap.SQUARE
                            else Paint.Cap.ROUND
                            // A lone point becomes a filled dot whose radius is half the stroke
                            // width, 7.5 px for a 15 px stroke.
                            if (points.size == 1) {
                                val x = points[0].x * canvasWidth
                                val y = points[0].y * second
                                val radius = paint.strokeWidth / 2.0f
                                paint.style = Paint.Style.FILL
                                canvas.drawCircle(x, y, radius, paint)
                            } else {
                                // Points are joined in order by straight segments, x scaled by
                                // width and y by height, with no smoothing.
                                val path = Path()
                                val x = points[0].x * canvasWidth
                                val y = points[0].y
                                val canvasHeight = second.toFloat()
                                path.moveTo(x, y * canvasHeight)
                                for (point in points.drop(1)) {
                                    path.lineTo(point.x * canvasWidth, point.y * canvasHeight)
                                }
                                canvas.drawPath(path, paint)
                            }
                        }
                    } else {
                        StrokePainter.paint(canvas, stroke, first, second)
                    }
                } else if (mark is Mark.Image) {
                    ShapePainter.paint(canvas, mark.sticker, first, second, color)
                }
                Unit
            }
            else -> {
                val composer = p1 as GapComposer
                // Reached for every classId other than 0, 1 and 2.
                MaskEdge.PageDots(first, second, composer, updateChangedFlags(1))
                Unit
            }
        }
    }
}
