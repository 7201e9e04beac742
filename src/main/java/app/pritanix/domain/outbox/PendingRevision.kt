/*
 * Queued note edit awaiting sending: strokes, stickers, fills and style edits, plus retry
 * bookkeeping and timestamps.
 */
package app.pritanix.domain.outbox

import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit

/**
 * The order list holds EditKind values apart from the four edit lists; because every property is
 * val, state, attempts and lastFailure change only through copies.
 */
data class PendingRevision(
    val pendingId: String,
    val noteId: String,
    val baseSequence: Int,
    val strokes: List<Stroke>,
    val liveSessionId: String?,
    val state: PendingState,
    val attempts: Int,
    val lastFailure: PendingFailure?,
    val createdAt: Long,
    val updatedAt: Long,
    val stickers: List<Sticker>,
    val order: List<EditKind>,
    val roomId: String?,
    val fills: List<RegionFill>,
    val styles: List<StyleEdit>,
)
