/*
 * Immutable value describing a revoked group conversation. Equality, hashing and string form cover
 * all three fields, so two events with the same conversation, name and version compare equal.
 */
package app.pritanix.data.push;

/** Push event: access to a group conversation was revoked. */
public final class GroupAccessRevokedEvent {
    public final String conversationId;

    public final String groupName;

    /** The membership version at revocation. */
    public final int membershipVersion;

    /**
     * Takes the version first, unlike the field order, so positional callers must pass arguments
     * in this order.
     */
    public GroupAccessRevokedEvent(int membershipVersion, String conversationId, String groupName) {
        this.conversationId = conversationId;
        this.groupName = groupName;
        this.membershipVersion = membershipVersion;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GroupAccessRevokedEvent)) return false;
        GroupAccessRevokedEvent casted = (GroupAccessRevokedEvent) other;
        return this.conversationId.equals(casted.conversationId) && this.groupName.equals(casted.groupName)
                && this.membershipVersion == casted.membershipVersion;
    }

    @Override
    public int hashCode() {
        // Every field must be non-null here and in equals, since each one is dereferenced. The
        // hashes are folded with 31 in the order that equals compares them.
        int result = conversationId.hashCode();
        result = result * 31 + groupName.hashCode();
        return result * 31 + Integer.hashCode(membershipVersion);
    }

    @Override
    public String toString() {
        return "GroupAccessRevokedEvent(conversationId=" + conversationId + ", groupName=" + groupName
                + ", membershipVersion=" + membershipVersion + ")";
    }
}
