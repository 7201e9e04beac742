/*
 * Immutable record of one stored note revision: its sequence position, author device, optional
 * live session and room, and content hash.
 */
package app.pritanix.domain.note

/**
 * Every property is val, so changing any field means copying into a new instance.
 */
data class Revision(
    val revisionId: String,
    val noteId: String,
    val sequence: Int,
    val baseSequence: Int,
    val authorUserId: String,
    val authorDeviceId: String,
    val liveSessionId: String?,
    val roomId: String?,
    val contentHash: String,
    val createdAt: Long,
    val acceptedCommentIds: List<String>?,
)
