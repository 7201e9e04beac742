/*
 * Groups one brush's tool, color, width and opacity into a value compared by its fields.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.Tool

data class BrushConfig(
    val tool: Tool,
    val colorArgb: Int,
    val width: Float,
    val opacity: Float,
)
