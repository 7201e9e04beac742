package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Backend response for a live invite acceptance.
 */
@Serializable
data class LiveInviteAcceptanceDto(
    val inviteId: String,
    val negotiationId: String,
    val status: String,
    val acceptedAt: Long? = null,
)
