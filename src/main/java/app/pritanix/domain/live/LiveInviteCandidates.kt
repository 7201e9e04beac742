/*
 * Carries a batch of candidate strings sent from one device for an invitation and negotiation,
 * together with the firstIndex and nextAfter numbers and a status. All seven fields take part in
 * value equality and hashing, in declaration order.
 */
package app.pritanix.domain.live

class LiveInviteCandidates(
    val inviteId: String,
    val negotiationId: String,
    val fromDeviceId: String,
    val firstIndex: Int,
    val candidates: List<String>,
    val nextAfter: Int,
    val status: LiveInviteStatus,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveInviteCandidates) return false

        if (inviteId != other.inviteId) return false
        if (negotiationId != other.negotiationId) return false
        if (fromDeviceId != other.fromDeviceId) return false
        // Two batches with the same candidates but a different firstIndex or nextAfter are
        // unequal.
        if (firstIndex != other.firstIndex) return false
        if (candidates != other.candidates) return false
        if (nextAfter != other.nextAfter) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = inviteId.hashCode()
        result = 31 * result + negotiationId.hashCode()
        result = 31 * result + fromDeviceId.hashCode()
        result = 31 * result + firstIndex
        // List.hashCode depends on element order, which matches the ordered comparison in equals.
        result = 31 * result + candidates.hashCode()
        result = 31 * result + nextAfter
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String =
        "LiveInviteCandidates(inviteId=$inviteId, negotiationId=$negotiationId, fromDeviceId=$fromDeviceId, " +
            "firstIndex=$firstIndex, candidates=$candidates, nextAfter=$nextAfter, status=$status)"
}
