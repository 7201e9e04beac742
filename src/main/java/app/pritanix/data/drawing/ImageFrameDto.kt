package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Serializable image frame. [argb] and [style] are optional with a `null` default; [width] and
 * [corner] are required.
 */
@Serializable
data class ImageFrameDto(
    val argb: Int? = null,
    val width: Float,
    val corner: Float,
    val style: String? = null,
)
