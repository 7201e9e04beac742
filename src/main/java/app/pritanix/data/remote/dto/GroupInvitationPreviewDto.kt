/*
 * Carries a group invitation preview through kotlinx.serialization, with membership state, member
 * count, capacity and expiry.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fills in membershipVersion 1, capacity 12 and avatarMediaId null when they are absent;
 * every other field must be present.
 */
@Serializable
data class GroupInvitationPreviewDto(
    val invitationId: String,
    val conversationId: String,
    val name: String,
    val ownerUserId: String,
    val membershipVersion: Int = 1,
    val memberCount: Int,
    val expiresAt: Long,
    val alreadyMember: Boolean,
    val removed: Boolean,
    val full: Boolean,
    val capacity: Int = 12,
    val avatarMediaId: String? = null
)
