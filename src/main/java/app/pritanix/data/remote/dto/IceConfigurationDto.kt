package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The ICE servers of a live session. A missing iceServers field decodes as empty; expiresAt
 * remains required.
 */
@Serializable
data class IceConfigurationDto(
    val iceServers: List<IceServerDto> = emptyList(),
    val expiresAt: Long,
)
