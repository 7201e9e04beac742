package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/** 草稿编辑的序列化。 */
@Serializable
data class DraftEditDto(
    val type: String,
    val grouped: List<DraftEditDto> = emptyList(),
    val markId: String? = null,
    val erasedStrokes: List<ErasedStrokeDto> = emptyList(),
    val erasedStickers: List<ErasedStickerDto> = emptyList(),
    val erasedFills: List<ErasedFillDto> = emptyList(),
    val liveSessionId: String? = null,
    val roomId: String? = null,
    val changedFrom: StickerDto? = null,
    val changedFromStroke: StrokeDto? = null,
    val changedFromFill: FillDto? = null,
    val dismissed: List<String> = emptyList(),
)
