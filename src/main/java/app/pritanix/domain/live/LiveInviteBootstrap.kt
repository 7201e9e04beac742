/*
 * Bundles an incoming invitation to a live meeting with the data needed to set up the connection.
 * This covers the room, conversation, note and negotiation ids, the sender's user, device and
 * identity key, a session id, an offer string, candidate strings and an expiry in milliseconds.
 * The class compares by value over all twelve fields, and hashCode and toString follow the same
 * order, so two instances match as set elements or map keys only when every field matches.
 */
package app.pritanix.domain.live

/**
 * Входящее приглашение на live-встречу вместе с данными для установления соединения.
 */
class LiveInviteBootstrap(
    val inviteId: String,
    val roomId: String,
    val conversationId: String,
    val noteId: String,
    val negotiationId: String,
    val fromUserId: String,
    val fromDeviceId: String,
    val fromIdentityPublicKey: String,
    val sessionId: String,
    val offer: String,
    val candidates: List<String>,
    val expiresAtMillis: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveInviteBootstrap) return false

        if (inviteId != other.inviteId) return false
        if (roomId != other.roomId) return false
        if (conversationId != other.conversationId) return false
        if (noteId != other.noteId) return false
        if (negotiationId != other.negotiationId) return false
        if (fromUserId != other.fromUserId) return false
        if (fromDeviceId != other.fromDeviceId) return false
        if (fromIdentityPublicKey != other.fromIdentityPublicKey) return false
        if (sessionId != other.sessionId) return false
        if (offer != other.offer) return false
        // Candidate order matters, because List equality checks element by element.
        if (candidates != other.candidates) return false
        if (expiresAtMillis != other.expiresAtMillis) return false

        return true
    }

    override fun hashCode(): Int {
        var result = inviteId.hashCode()
        result = 31 * result + roomId.hashCode()
        result = 31 * result + conversationId.hashCode()
        result = 31 * result + noteId.hashCode()
        result = 31 * result + negotiationId.hashCode()
        result = 31 * result + fromUserId.hashCode()
        result = 31 * result + fromDeviceId.hashCode()
        result = 31 * result + fromIdentityPublicKey.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + offer.hashCode()
        result = 31 * result + candidates.hashCode()
        // expiresAtMillis comes last, so its Long hash (high and low halves xored) is added
        // without a further multiply by 31.
        result = 31 * result + expiresAtMillis.hashCode()
        return result
    }

    /**
     * Prints the whole offer and every candidate, so the string can be long.
     */
    override fun toString(): String =
        "LiveInviteBootstrap(inviteId=$inviteId, roomId=$roomId, conversationId=$conversationId, " +
            "noteId=$noteId, negotiationId=$negotiationId, fromUserId=$fromUserId, " +
            "fromDeviceId=$fromDeviceId, fromIdentityPublicKey=$fromIdentityPublicKey, " +
            "sessionId=$sessionId, offer=$offer, candidates=$candidates, expiresAtMillis=$expiresAtMillis)"
}
