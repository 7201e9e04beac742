/*
 * Rebuilds the mark list on every call, reading the sticker and forming-line lambdas afresh each
 * time. The list order is base marks, the current sticker, the pending sticker, and last the ink
 * stroke being formed.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.BrushPaint
import app.pritanix.domain.drawing.Brushes
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.Tool

/**
 * Builds the marks to draw: the base marks, the current and pending stickers and the line being formed.
 */
class DrawingMarksProvider(
    private val baseMarks: List<Mark>,
    private val currentSticker: () -> Sticker?,
    private val pendingSticker: () -> Sticker?,
    private val formingLine: () -> FormingLine,
    private val tool: Tool,
    private val strokeId: String,
    private val strokeColor: Int,
    private val strokeWidth: Float,
    private val glitterColors: List<Int>,
    private val limit: Int?,
) : () -> List<Mark> {
    override fun invoke(): List<Mark> = buildList {
        addAll(baseMarks)
        // When limit is set, the current sticker is added only if it has a shape. With no limit it
        // is always added.
        currentSticker()?.let { sticker ->
            if (limit == null || sticker.shape != null) add(Mark.Image(sticker))
        }
        pendingSticker()?.let { sticker -> add(Mark.Image(sticker)) }
        val line = formingLine()
        val spec = Brushes.current(tool)
        // There is no forming stroke when the line has no points, the tool's brush paint is not
        // LINE, or the width is zero or negative.
        val forming = if (
            line.points.isEmpty() ||
            spec.paint != BrushPaint.LINE ||
            strokeWidth <= 0f
        ) {
            null
        } else {
            Stroke(
                strokeId,
                "",
                "",
                tool,
                strokeColor,
                strokeWidth,
                line.points as List<NormalizedPoint>,
                spec.version,
                glitterColors,
                null,
            )
        }
        forming?.let { stroke -> add(Mark.Ink(stroke)) }
    }
}
