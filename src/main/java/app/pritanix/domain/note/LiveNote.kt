package app.pritanix.domain.note

/** One live session. */
data class LiveNote(
    val noteId: String,
    val conversationId: String,
    val startedByUserId: String,
    val startedAt: Long,
)
