package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/** 草稿编辑的序列化。 */
@Serializable
internal data class DraftEditDto(
    val type: String,
    val grouped: List<String> = emptyList(),
    val markId: String? = null,
    val erasedStrokes: List<StrokeDto> = emptyList(),
    val erasedStickers: List<StickerDto> = emptyList(),
    val erasedFills: List<FillDto> = emptyList(),
    val liveSessionId: String? = null,
    val roomId: String? = null,
    val changedFrom: StickerDto? = null,
    val changedFromStroke: StrokeDto? = null,
    val changedFromFill: FillDto? = null,
    val dismissed: List<String> = emptyList(),
)
