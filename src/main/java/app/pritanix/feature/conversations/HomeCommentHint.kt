/*
 * Holds an optional author name and the preview text for a comment.
 */
package app.pritanix.feature.conversations

data class HomeCommentHint(val authorName: String?, val preview: String)
