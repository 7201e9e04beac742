package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Only aspectWidth, aspectHeight and pending are required; decoding input that lacks any of them
 * fails, while every other missing field takes its default. An envelope with no version field
 * therefore decodes as version 9, and absent lists come back empty.
 */
@Serializable
data class DraftEnvelopeDto(
    /** Schema version of the envelope. */
    val version: Int = 9,
    val aspectWidth: Int,
    val aspectHeight: Int,
    val pending: List<StrokeDto>,
    val committed: List<StrokeDto> = emptyList(),
    val background: BackgroundDto? = null,
    val backgroundColour: Int? = null,
    /** Live session id the canvas is scoped to, or null when unscoped. */
    val liveSessionId: String? = null,
    /** Room id the canvas is scoped to, or null when unscoped. */
    val roomId: String? = null,
    val pendingStickers: List<StickerDto> = emptyList(),
    val pendingFills: List<FillDto> = emptyList(),
    val committedStickers: List<StickerDto> = emptyList(),
    val committedFills: List<FillDto> = emptyList(),
    val pendingStyles: List<StyleDto> = emptyList(),
    val committedStyles: List<StyleDto> = emptyList(),
    val editOrder: List<String> = emptyList(),
    val clearedStrokes: List<StrokeDto> = emptyList(),
    val clearedStickers: List<StickerDto> = emptyList(),
    val clearedFills: List<FillDto> = emptyList(),
    val clearedStyles: List<StyleDto> = emptyList(),
    val clearedOrder: List<String> = emptyList(),
    val clearedLiveSessionId: String? = null,
    val clearedRoomId: String? = null,
    val undoLog: List<DraftEditDto> = emptyList(),
    val dismissed: List<String> = emptyList(),
    val sealed: List<String> = emptyList(),
)
