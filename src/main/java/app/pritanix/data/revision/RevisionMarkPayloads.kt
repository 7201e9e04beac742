package app.pritanix.data.revision

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
import app.pritanix.domain.drawing.styles

/** The revision bytes of a list of marks, as the GPU canvas and history replay take them. */
object RevisionMarkPayloads {
    /**
     * Splits marks into per-kind lists, each keeping the marks' relative order, with one kind per
     * mark so the interleaving can be rebuilt; points go packed. For example, [Ink, Fill, Ink]
     * gives two strokes, one fill and [STROKE, FILL, STROKE].
     */
    @JvmStatic
    fun encode(aspectRatio: CanvasAspectRatio, marks: List<Mark>): ByteArray? =
        RevisionCodec.encode(aspectRatio, marks.strokes(), marks.stickers(), marks.order(), marks.fills(), marks.styles(), true)
}
