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
    val pendingStickers: List<StickerOverlayDto> = emptyList(),
    val pendingFills: List<FillStrokeDto> = emptyList(),
    val committedStickers: List<StickerOverlayDto> = emptyList(),
    val committedFills: List<FillStrokeDto> = emptyList(),
    val pendingStyles: List<StrokeStyleChangeDto> = emptyList(),
    val committedStyles: List<StrokeStyleChangeDto> = emptyList(),
    val editOrder: List<String> = emptyList(),
    val clearedStrokes: List<StrokeDto> = emptyList(),
    val clearedStickers: List<StickerOverlayDto> = emptyList(),
    val clearedFills: List<FillStrokeDto> = emptyList(),
    val clearedStyles: List<StrokeStyleChangeDto> = emptyList(),
    val clearedOrder: List<String> = emptyList(),
    val clearedLiveSessionId: String? = null,
    val clearedRoomId: String? = null,
    val undoLog: List<String> = emptyList(),
    val dismissed: List<String> = emptyList(),
    val sealed: List<String> = emptyList(),
)
