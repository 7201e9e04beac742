/*
 * Serializable page of saved stickers; nextCursor decodes as null when the payload omits it.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StickerLibraryPageDto(
    val stickers: List<SavedStickerDto>,
    val nextCursor: String? = null,
)
