/*
 * Serializable comment payload without sequence or createdAt; both author fields default to null
 * when omitted.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CommentInputDto(
    val commentId: String,
    val body: String,
    val clientCreatedAt: Long,
    val authorUserId: String? = null,
    val authorDeviceId: String? = null,
)
