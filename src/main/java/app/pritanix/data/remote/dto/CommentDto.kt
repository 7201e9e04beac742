/*
 * Serializable comment record with its sequence number, author ids and both timestamps; roomId
 * defaults to null when absent.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CommentDto(
    val commentId: String,
    val sequence: Long,
    val authorUserId: String,
    val authorDeviceId: String,
    val body: String,
    val clientCreatedAt: Long,
    val createdAt: Long,
    val roomId: String? = null,
)
