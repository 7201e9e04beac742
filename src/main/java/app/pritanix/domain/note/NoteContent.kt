package app.pritanix.domain.note

import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit

/** A note's current content. */
data class NoteContent(
    val note: Note,
    /** The note's background. */
    val background: CanvasBackground,
    /** Brush strokes. */
    val strokes: List<Stroke>,
    /** Placed stickers. */
    val stickers: List<Sticker>,
    /** File path of the background image, or null. */
    val backgroundPath: String?,
    /** The kind of each content item, in drawing order. */
    val order: List<EditKind>,
    val fills: List<RegionFill>,
    val styles: List<StyleEdit>,
)
