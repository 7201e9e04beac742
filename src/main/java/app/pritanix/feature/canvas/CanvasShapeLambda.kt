/*
 * Two function objects keyed by one ShapeKind: one returns a copy of a PlacedShape built with that
 * kind as the first copy argument, the other draws an outline of the kind into a DrawScope.
 * Drawing sizes stroke and padding from the scope's smaller side, then draws a rectangle, oval,
 * diagonal line or stretched regular polygon; instances hold only their kind.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import app.pritanix.domain.drawing.PlacedShape
import app.pritanix.domain.drawing.ShapeKind

import kotlin.math.cos
import kotlin.math.sin

internal class ShapeKindUpdate(private val kind: ShapeKind) : (PlacedShape) -> PlacedShape {
    override fun invoke(shape: PlacedShape): PlacedShape = shape.copy(kind)
}

internal class CanvasShapeLambda(private val kind: ShapeKind) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val color = Color(0xFFE8E8E8)
        // Stroke is 7% of the smaller side; a 100x60 scope gives 4.2.
        val strokeWidth = scope.size.minDimension * 0.07f
        val stroke = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
        // Padding comes from the smaller side, so it is equal on both axes: 100x60 gives 16.8,
        // leaving a rect from 16.8 to 83.2 across and 16.8 to 43.2 down.
        val pad = scope.size.minDimension * 0.28f
        val rect = Rect(
            left = pad,
            top = pad,
            right = scope.size.width - pad,
            bottom = scope.size.height - pad,
        )
        when (kind) {
            ShapeKind.RECTANGLE -> scope.drawRect(
                color = color,
                topLeft = rect.topLeft,
                size = rect.size,
                style = stroke,
            )
            ShapeKind.ELLIPSE -> scope.drawOval(
                color = color,
                topLeft = rect.topLeft,
                size = rect.size,
                style = stroke,
            )
            // The line runs from the rect's bottom-left to its top-right corner.
            ShapeKind.LINE -> scope.drawLine(
                color = color,
                start = rect.bottomLeft,
                end = Offset(rect.right, rect.top),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
            else -> {
                // Regular polygon vertices on the unit circle, starting at the top,
                // then stretched to fill the padded rect.
                val sides = kind.sides
                val raw = (0 until sides).map { index ->
                    val angle = Math.PI * 2.0 * index / sides - Math.PI / 2.0
                    cos(angle).toFloat() to sin(angle).toFloat()
                }
                // The polygon's bounding box is taken from its vertices, not the unit circle; a
                // triangle spans about -0.866..0.866 in x and -1..0.5 in y.
                val minX = raw.minOf { it.first }
                val maxX = raw.maxOf { it.first }
                val minY = raw.minOf { it.second }
                val maxY = raw.maxOf { it.second }
                val path = Path()
                raw.forEachIndexed { index, (rawX, rawY) ->
                    val unitX = (rawX - minX) / (maxX - minX)
                    val unitY = (rawY - minY) / (maxY - minY)
                    val x = rect.left + (rect.right - rect.left) * unitX
                    val y = rect.top + (rect.bottom - rect.top) * unitY
                    // Vertex 0 starts the path and each later vertex adds an edge; close then
                    // joins the last vertex back to the first.
                    if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                path.close()
                scope.drawPath(path = path, color = color, style = stroke)
            }
        }
    }
}
