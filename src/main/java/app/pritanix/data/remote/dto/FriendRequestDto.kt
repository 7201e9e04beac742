/*
 * Serializable friend request record: direction, status, and the other user's identity and name.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestDto(
    val requestId: String,
    val direction: String,
    val status: String,
    val otherUserId: String,
    val otherDisplayName: String = "",
)
