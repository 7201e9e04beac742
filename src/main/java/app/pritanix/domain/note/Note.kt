package app.pritanix.domain.note

/**
 * A null live means no session is in flight. A non-null one may still have ended set.
 */
data class Note(
    val noteId: String,
    val conversationId: String,
    val creatorUserId: String,
    val backgroundMediaId: String?,
    val backgroundColor: Int?,
    val currentRevisionId: String?,
    val currentSequence: Int,
    val createdAt: Long,
    val updatedAt: Long,
    /** The in-flight live session, or null. */
    val live: LiveNoteState?,
    /** Whether the background is a paper. */
    val backgroundIsPaper: Boolean,
)
