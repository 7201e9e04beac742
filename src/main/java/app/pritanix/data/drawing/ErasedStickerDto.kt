package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/** An erased sticker and the [index] it occupied. */
@Serializable
data class ErasedStickerDto(
    val index: Int,
    val sticker: StickerDto,
)
