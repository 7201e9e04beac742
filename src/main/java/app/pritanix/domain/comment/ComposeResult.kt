/*
 * Names the four ways sending a comment can end; only Sent carries a Comment and only Rejected
 * carries a reason.
 */
package app.pritanix.domain.comment

/**
 * Outcome of sending a comment.
 */
public sealed interface ComposeResult {
    public data class Sent(val comment: Comment) : ComposeResult
    public data object ThreadFull : ComposeResult
    public data class Rejected(val reason: CommentRejection) : ComposeResult
    public data object StorageFailed : ComposeResult
}
