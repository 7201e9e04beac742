/*
 * Serializable live-invite data tying an invite to a room, a negotiation and an expiry time.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Recipient fields fall back to empty strings when absent from decoded input.
 */
@Serializable
data class LiveInviteDto(
    val inviteId: String,
    val roomId: String,
    val negotiationId: String,
    val expiresAt: Long,
    val toUserId: String = "",
    val toDeviceId: String = "",
    val toIdentityPublicKey: String = ""
)
