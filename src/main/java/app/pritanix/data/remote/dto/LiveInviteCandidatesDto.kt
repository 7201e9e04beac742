/*
 * Serializable payload carrying a batch of candidate strings for one invite negotiation from one
 * device.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent firstIndex or nextAfter decode as 0 and absent candidates as empty, but status must be
 * present.
 */
@Serializable
data class LiveInviteCandidatesDto(
    val inviteId: String,
    val negotiationId: String,
    val fromDeviceId: String,
    val firstIndex: Int = 0,
    val candidates: List<String> = emptyList(),
    val nextAfter: Int = 0,
    val status: String,
)
