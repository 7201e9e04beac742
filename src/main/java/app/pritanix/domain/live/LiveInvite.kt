/*
 * Describes an invitation to a live meeting addressed to one user, device and identity key. It is
 * tied to a room and a negotiation and has an expiry time in milliseconds. Equality is by value
 * across all seven fields, and hashCode and toString follow the same field order.
 */
package app.pritanix.domain.live

/**
 * Приглашение на live-встречу.
 */
class LiveInvite(
    val inviteId: String,
    val roomId: String,
    val negotiationId: String,
    val expiresAtMillis: Long,
    val toUserId: String,
    val toDeviceId: String,
    val toIdentityPublicKey: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveInvite) return false

        if (inviteId != other.inviteId) return false
        if (roomId != other.roomId) return false
        if (negotiationId != other.negotiationId) return false
        if (expiresAtMillis != other.expiresAtMillis) return false
        if (toUserId != other.toUserId) return false
        if (toDeviceId != other.toDeviceId) return false
        if (toIdentityPublicKey != other.toIdentityPublicKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = inviteId.hashCode()
        result = 31 * result + roomId.hashCode()
        result = 31 * result + negotiationId.hashCode()
        // Long.hashCode xors the high and low 32 bits, so the whole millisecond value affects the
        // hash.
        result = 31 * result + expiresAtMillis.hashCode()
        result = 31 * result + toUserId.hashCode()
        result = 31 * result + toDeviceId.hashCode()
        result = 31 * result + toIdentityPublicKey.hashCode()
        return result
    }

    /**
     * The identity key string appears in full in the output.
     */
    override fun toString(): String =
        "LiveInvite(inviteId=$inviteId, roomId=$roomId, negotiationId=$negotiationId, " +
            "expiresAtMillis=$expiresAtMillis, toUserId=$toUserId, toDeviceId=$toDeviceId, " +
            "toIdentityPublicKey=$toIdentityPublicKey)"
}
