/*
 * Serializable peer holding user id, display name and devices; a missing devices field decodes as
 * an empty list.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AcceptPeerDto(
    val userId: String,
    val displayName: String,
    val devices: List<PeerDeviceDto> = emptyList(),
)
