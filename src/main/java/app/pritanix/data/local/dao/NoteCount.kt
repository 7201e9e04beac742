package app.pritanix.data.local.dao

/** Number of comments held for one note. */
data class NoteCount(
    val noteId: String,
    val count: Int,
)
