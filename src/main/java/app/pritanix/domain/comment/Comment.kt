package app.pritanix.domain.comment

/**
 * A reply under a note. Pure data; [commentId] is generated on the client.
 */
public data class Comment(
    val noteId: String,
    val commentId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val body: String,
    val clientCreatedAt: Long,
    val state: CommentState,
    val sequence: Long?,
    val roomId: String?,
)
