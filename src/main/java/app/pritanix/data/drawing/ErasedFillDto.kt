package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * An erased fill and the [index] it occupied.
 */
@Serializable
data class ErasedFillDto(
    val index: Int,
    val fill: FillDto,
)
