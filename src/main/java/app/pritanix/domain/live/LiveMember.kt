/*
 * Describes one session member device together with its public identity key.
 */
package app.pritanix.domain.live

data class LiveMember(
    val userId: String,
    val deviceId: String,
    val identityPublicKey: String,
)
