package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * An erased stroke and the [index] it occupied.
 */
@Serializable
data class ErasedStrokeDto(
    val index: Int,
    val stroke: StrokeDto,
)
