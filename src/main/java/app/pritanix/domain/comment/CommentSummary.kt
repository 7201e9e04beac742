package app.pritanix.domain.comment

/**
 * One aggregate row per note: the comment [count] and the latest comment's details.
 */
public data class CommentSummary(
    val noteId: String,
    val count: Int,
    val latestCommentId: String,
    val latestAuthorUserId: String,
    val latestPreview: String,
    val latestCreatedAt: Long,
)
