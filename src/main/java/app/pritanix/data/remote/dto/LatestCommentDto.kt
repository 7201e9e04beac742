/*
 * Serializable summary of one comment; when the input has no sequence field, it decodes as null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LatestCommentDto(
    val commentId: String,
    val sequence: Long? = null,
    val authorUserId: String,
    val preview: String,
    val createdAt: Long,
)
