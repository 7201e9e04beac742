/*
 * Names a peer by its user ID and device ID.
 */
package app.pritanix.domain.live

data class PeerIdentity(
    val userId: String,
    val deviceId: String,
)
