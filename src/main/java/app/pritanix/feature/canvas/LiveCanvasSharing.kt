package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.live.LiveStrokeOperation
import app.pritanix.feature.live.LiveCanvasSessionAdapter
import app.pritanix.feature.live.wire.FillWithdrawDto
import app.pritanix.feature.live.wire.StyleEditDto
import app.pritanix.feature.live.wire.StyleWithdrawDto

/** The uncommitted marks of [draft], in drawing order. */
private fun pendingMarks(draft: DrawingDraft): List<Mark> =
    marksOf(draft.pending, draft.pendingStickers, draft.edits, draft.pendingFills, draft.pendingStyles)

/**
 * Tells the live session what changed between [before] and [after] among the uncommitted marks:
 * marks that left are withdrawn, marks that came (or changed) are sent whole. Strokes drawn now
 * are streamed as they are drawn, so this covers undo, redo, clear, erase, fills, restyles and
 * placed stickers and shapes.
 */
internal fun MaskEdge.sharePendingChange(live: LiveCanvasSessionAdapter, before: DrawingDraft, after: DrawingDraft) {
    if (before === after) return
    val was = pendingMarks(before).associateBy { it.id }
    val now = pendingMarks(after).associateBy { it.id }
    for ((id, mark) in was) if (id !in now) withdrawMark(live, mark)
    for ((id, mark) in now) if (was[id] != mark) sendMark(live, mark)
}

/** Sends one whole mark to the live session. */
internal fun MaskEdge.sendMark(live: LiveCanvasSessionAdapter, mark: Mark) {
    when (mark) {
        is Mark.Ink -> broadcastWhole(live, mark.stroke)
        is Mark.Image -> live.sticker(mark.sticker)
        is Mark.Fill -> live.fill(mark.fill)
        is Mark.Restyle -> mark.edit.let { edit ->
            live.controller.sendToV3 {
                it.copy(styleEdit = StyleEditDto(edit.editId, edit.authorUserId, edit.authorDeviceId, edit.targetId, edit.colorArgb))
            }
        }
    }
}

/** Takes one mark back from the live session. */
private fun withdrawMark(live: LiveCanvasSessionAdapter, mark: Mark) {
    when (mark) {
        is Mark.Ink -> live.broadcast(LiveStrokeOperation.Cancel(mark.stroke.strokeId))
        is Mark.Image -> live.withdrawSticker(mark.sticker.stickerId)
        is Mark.Fill -> live.controller.sendToV3 { it.copy(fillWithdraw = FillWithdrawDto(mark.fill.fillId)) }
        is Mark.Restyle -> live.controller.sendToV3 { it.copy(styleWithdraw = StyleWithdrawDto(mark.edit.editId)) }
    }
}

/** A finished stroke sent at once: its begin with every point, then its end. */
internal fun MaskEdge.broadcastWhole(live: LiveCanvasSessionAdapter, stroke: Stroke) {
    live.broadcast(
        LiveStrokeOperation.Begin(
            stroke.strokeId, stroke.tool, stroke.colorArgb, stroke.width, stroke.points, stroke.brushVersion,
            stroke.glitterColors, stroke.brushRecipe,
        ),
    )
    live.broadcast(LiveStrokeOperation.End(stroke.strokeId))
}
