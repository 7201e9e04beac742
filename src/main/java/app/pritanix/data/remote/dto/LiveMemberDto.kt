/*
 * Serializable record linking one user's device to its identity public key.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LiveMemberDto(
    val userId: String,
    val deviceId: String,
    val identityPublicKey: String = "",
)
