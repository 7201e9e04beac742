/*
 * Serializable ICE server list for an invite, with an expiry time.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A missing iceServers field decodes as an empty list.
 */
@Serializable
data class LiveInviteIceDto(
    val inviteId: String,
    val iceServers: List<IceServerDto> = emptyList(),
    val expiresAt: Long
)
