package app.pritanix.domain.note

/** The state of a note's live session. */
data class LiveNoteState(
    val startedByUserId: String,
    val startedAt: Long,
    val ended: Boolean,
)
