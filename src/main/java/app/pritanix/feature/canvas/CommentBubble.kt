package app.pritanix.feature.canvas

/**
 * A comment shown as a bubble on the canvas: the comment's id together with its text.
 */
data class CommentBubble(
    val commentId: String,
    val text: String,
)
