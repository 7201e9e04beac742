/*
 * Serializable photo background with its pixel dimensions.
 */
package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Input without isPaper decodes with false.
 */
@Serializable
data class BackgroundDto(
    val photoId: String,
    val widthPx: Int,
    val heightPx: Int,
    val isPaper: Boolean = false,
)
