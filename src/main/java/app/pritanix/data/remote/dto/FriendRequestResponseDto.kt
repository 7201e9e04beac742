/*
 * Describes a friend request reply: its status, the other user, and any resulting relationship.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing, but status and otherUserId must be present.
 */
@Serializable
data class FriendRequestResponseDto(
    val status: String,
    val requestId: String? = null,
    val otherUserId: String,
    val otherDisplayName: String = "",
    val alreadyFriends: Boolean = false,
    val relationshipId: String? = null,
    val relationshipType: String? = null,
)
