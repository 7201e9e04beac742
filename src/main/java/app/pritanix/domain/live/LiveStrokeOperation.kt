/*
 * Models a stroke's lifecycle as a sealed set of operations linked by strokeId: Begin carries
 * tool, style and first points, Points carries further points, and End or Cancel closes it.
 */
package app.pritanix.domain.live

import app.pritanix.domain.drawing.BrushRecipe
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Tool

sealed interface LiveStrokeOperation {
    data class Begin(
        val strokeId: String,
        val tool: Tool,
        val colorArgb: Int,
        val width: Float,
        val points: List<NormalizedPoint>,
        val brushVersion: Int,
        val glitterColors: List<Int>,
        val brushRecipe: BrushRecipe?,
    ) : LiveStrokeOperation

    /**
     * Has no style fields, so style comes only from Begin.
     */
    data class Points(
        val strokeId: String,
        val points: List<NormalizedPoint>,
    ) : LiveStrokeOperation

    data class End(val strokeId: String) : LiveStrokeOperation

    data class Cancel(val strokeId: String) : LiveStrokeOperation
}
