package app.pritanix.domain.note

import app.pritanix.domain.photo.CanvasBackground

/** A note's current content. */
data class NoteContent(
    val note: Note,
    /** The note's background. */
    val background: CanvasBackground,
    /** Brush strokes. */
    val strokes: List<NoteStroke>,
    /** Placed stickers. */
    val stickers: List<NoteStickerPlacement>,
    /** File path of the background image, or null. */
    val backgroundPath: String?,
    /** The entry-id order of the content items. */
    val order: List<String>,
    val fills: List<NoteStickerEntry>,
    val styles: List<NoteStickerStyleOp>,
)
