/*
 * Carries a reply to an invitation: its status, an optional answer string, a list of candidate
 * strings with a nextAfter number, and the replying user, device and identity key. All nine fields
 * take part in value equality and in the hash.
 */
package app.pritanix.domain.live

/** Ответ на приглашение. */
class LiveInviteAnswer(
    val inviteId: String,
    val negotiationId: String,
    val status: LiveInviteStatus,
    val answer: String?,
    val candidates: List<String>,
    val nextAfter: Int,
    val fromUserId: String,
    val fromDeviceId: String,
    val fromIdentityPublicKey: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveInviteAnswer) return false

        if (inviteId != other.inviteId) return false
        if (negotiationId != other.negotiationId) return false
        if (status != other.status) return false
        // answer is nullable, and two nulls compare equal.
        if (answer != other.answer) return false
        // List equality checks element by element in order, so the same candidates in a different
        // order make the answers unequal.
        if (candidates != other.candidates) return false
        if (nextAfter != other.nextAfter) return false
        if (fromUserId != other.fromUserId) return false
        if (fromDeviceId != other.fromDeviceId) return false
        if (fromIdentityPublicKey != other.fromIdentityPublicKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = inviteId.hashCode()
        result = 31 * result + negotiationId.hashCode()
        result = 31 * result + status.hashCode()
        // A null answer contributes 0, which keeps hashCode consistent with equals when both
        // answers are null.
        result = 31 * result + (answer?.hashCode() ?: 0)
        result = 31 * result + candidates.hashCode()
        result = 31 * result + nextAfter
        result = 31 * result + fromUserId.hashCode()
        result = 31 * result + fromDeviceId.hashCode()
        result = 31 * result + fromIdentityPublicKey.hashCode()
        return result
    }

    /**
     * A null answer prints as null.
     */
    override fun toString(): String =
        "LiveInviteAnswer(inviteId=$inviteId, negotiationId=$negotiationId, status=$status, " +
            "answer=$answer, candidates=$candidates, nextAfter=$nextAfter, fromUserId=$fromUserId, " +
            "fromDeviceId=$fromDeviceId, fromIdentityPublicKey=$fromIdentityPublicKey)"
}
