/*
 * Turns a flat push payload map into a typed comment event, or null when the payload is not a
 * comment creation or has no usable note id.
 */
package app.pritanix.data.push

data class CommentEvent(
    val conversationId: String,
    val noteId: String,
    val commentId: String,
    val senderUserId: String,
    val senderDisplayName: String,
    val preview: String?,
    val silent: Boolean,
    val direct: Boolean,
) {
    companion object {
        fun from(map: Map<String, Any?>): CommentEvent? {
            if (map["eventType"] != "COMMENT_CREATED") return null
            // The note id is the only required field: null or blank rejects the payload, while
            // other missing ids fall back to empty strings.
            val noteId = (map["noteId"] as String?)?.takeIf { it.isNotBlank() } ?: return null
            return CommentEvent(
                conversationId = map["conversationId"] as String? ?: "",
                noteId = noteId,
                commentId = map["commentId"] as String? ?: "",
                senderUserId = map["senderUserId"] as String? ?: "",
                senderDisplayName = map["senderDisplayName"] as String? ?: "",
                preview = (map["preview"] as String?)?.takeIf { it.isNotBlank() },
                silent = map["silent"] == "true",
                direct = map["direct"] == "true",
            )
        }
    }
}
