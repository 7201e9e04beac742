/*
 * Immutable value for an accepted-invitation push, holding the conversation, the peer's id and
 * display name, and the relationship type. Equality, hashing and toString use all four fields.
 */
package app.pritanix.data.push;

/** Push event: an invitation was accepted. Relationship state only; no message content. */
public final class InvitationAcceptedEvent {
    public final String conversationId;
    public final String peerUserId;
    public final String peerDisplayName;

    public final String relationshipType;

    /**
     * Parameters mirror field order, and all must be non-null because equals and hashCode call
     * methods on every field.
     */
    public InvitationAcceptedEvent(String conversationId, String peerUserId, String peerDisplayName, String relationshipType) {
        this.conversationId = conversationId;
        this.peerUserId = peerUserId;
        this.peerDisplayName = peerDisplayName;
        this.relationshipType = relationshipType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InvitationAcceptedEvent)) return false;
        InvitationAcceptedEvent casted = (InvitationAcceptedEvent) other;
        // Compares field by field with String.equals, so two events are equal only when all four
        // strings match exactly, including case.
        return this.conversationId.equals(casted.conversationId) && this.peerUserId.equals(casted.peerUserId)
                && this.peerDisplayName.equals(casted.peerDisplayName)
                && this.relationshipType.equals(casted.relationshipType);
    }

    @Override
    public int hashCode() {
        // Combines the hashes as ((a*31+b)*31+c)*31+d in the order that equals compares fields,
        // letting int overflow wrap.
        int result = conversationId.hashCode();
        result = result * 31 + peerUserId.hashCode();
        result = result * 31 + peerDisplayName.hashCode();
        return result * 31 + relationshipType.hashCode();
    }

    @Override
    public String toString() {
        return "InvitationAcceptedEvent(conversationId=" + conversationId + ", peerUserId=" + peerUserId
                + ", peerDisplayName=" + peerDisplayName + ", relationshipType=" + relationshipType + ")";
    }
}
