package app.pritanix.domain.outbox

/**
 * All properties are val, so changing state, attempts or lastFailure needs a new instance such as
 * copy(); lists compare by content.
 */
data class PendingRevision(
    val pendingId: String,
    val noteId: String,
    val baseSequence: Int,
    val strokes: List<NoteStroke>,
    val liveSessionId: String?,
    val state: PendingState,
    val attempts: Int,
    val lastFailure: PendingFailure?,
    val createdAt: Long,
    val updatedAt: Long,
    val stickers: List<NoteSticker>,
    val order: List<OrderItem>,
    val roomId: String?,
    val fills: List<NoteFill>,
    val styles: List<StyleRun>,
)
