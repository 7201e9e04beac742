/*
 * Carries one comment's body with its sender, room, note, comment id and client timestamp.
 */
package app.pritanix.feature.live

data class IncomingComment(
    val deviceId: String,
    val userId: String,
    val roomId: String,
    val noteId: String,
    val commentId: String,
    val body: String,
    val clientTimestampMillis: Long
)
