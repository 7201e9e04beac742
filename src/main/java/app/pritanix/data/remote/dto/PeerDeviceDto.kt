/*
 * Serializable peer device record; both the id and the identity key are required.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PeerDeviceDto(
    val deviceId: String,
    val identityPublicKey: String
)
