/*
 * Holds a friendship call's outcome for kotlinx.serialization; fields with defaults may be absent
 * from the decoded input.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FriendshipResultDto(
    val status: String,
    val alreadyFriends: Boolean = false,
    val otherUserId: String,
    val otherDisplayName: String = "",
    val relationshipId: String? = null,
    val relationshipType: String? = null,
)
