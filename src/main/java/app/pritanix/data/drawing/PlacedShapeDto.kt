package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Serializable placed shape. [kind] names the shape kind as a string, [argb] is the colour,
 * [strokeWidth] the line width, and [corner] the corner radius (defaults to 0).
 */
@Serializable
data class PlacedShapeDto(
    val kind: String,
    val argb: Int,
    val strokeWidth: Float,
    val corner: Float = 0f,
)
