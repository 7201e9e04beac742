package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field except membershipVersion is required; a payload missing one fails to decode.
 */
@Serializable
data class GroupJoinResultDto(
    val joined: Boolean,
    val alreadyMember: Boolean,
    val conversationId: String,
    val name: String,
    val ownerUserId: String,
    // Optional in the payload; falls back to 1 when absent.
    val membershipVersion: Int = 1,
    val memberCount: Int,
    val myRole: String,
)
