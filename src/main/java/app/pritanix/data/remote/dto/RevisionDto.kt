/*
 * Serializable record of one note revision: sequence numbers, author identity, optional session
 * and room, content hash and accepted comment ids.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Keys without defaults are required when decoding; defaulted ones may be absent.
 */
@Serializable
data class RevisionDto(
    val revisionId: String,
    val noteId: String,
    val sequence: Int,
    val baseSequence: Int,
    val authorUserId: String,
    val authorDeviceId: String,
    val liveSessionId: String? = null,
    val roomId: String? = null,
    val contentHash: String,
    val stickerCount: Int = 0,
    val createdAt: Long,
    val acceptedCommentIds: List<String>? = null,
)
