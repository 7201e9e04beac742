/*
 * Immutable description of a live invite: ids for the invite, conversation, note and room, the
 * sender's id and display name, and an expiry in milliseconds. Equality and hashing cover all
 * seven fields.
 */
package app.pritanix.domain.live;

public final class PendingLiveInvite {
    public final String inviteId;
    public final String conversationId;
    public final String noteId;
    public final String roomId;
    public final String fromUserId;
    public final String fromDisplayName;
    public final long expiresAtMillis;

    /**
     * Parameter order differs from field order: expiresAtMillis is the fourth argument, between
     * noteId and roomId, so callers must pass the long before roomId.
     */
    public PendingLiveInvite(String inviteId, String conversationId, String noteId, long expiresAtMillis, String roomId, String fromUserId, String fromDisplayName) {
        this.inviteId = inviteId;
        this.conversationId = conversationId;
        this.noteId = noteId;
        this.expiresAtMillis = expiresAtMillis;
        this.roomId = roomId;
        this.fromUserId = fromUserId;
        this.fromDisplayName = fromDisplayName;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingLiveInvite)) {
            return false;
        }
        PendingLiveInvite other = (PendingLiveInvite) o;
        // Each string is compared with String.equals, so every string field of this invite must be
        // non-null, and hashCode needs the same. Two invites that differ only in expiry are
        // unequal.
        return this.inviteId.equals(other.inviteId) && this.conversationId.equals(other.conversationId) && this.noteId.equals(other.noteId) && this.roomId.equals(other.roomId) && this.fromUserId.equals(other.fromUserId) && this.fromDisplayName.equals(other.fromDisplayName) && this.expiresAtMillis == other.expiresAtMillis;
    }

    @Override
    public final int hashCode() {
        return (((((((((((this.inviteId.hashCode() * 31) + this.conversationId.hashCode()) * 31) + this.noteId.hashCode()) * 31) + this.roomId.hashCode()) * 31) + this.fromUserId.hashCode()) * 31) + this.fromDisplayName.hashCode()) * 31) + Long.hashCode(this.expiresAtMillis);
    }

    @Override
    public final String toString() {
        return "PendingLiveInvite(inviteId=" + this.inviteId + ", conversationId=" + this.conversationId + ", noteId=" + this.noteId + ", roomId=" + this.roomId + ", fromUserId=" + this.fromUserId + ", fromDisplayName=" + this.fromDisplayName + ", expiresAtMillis=" + this.expiresAtMillis + ")";
    }
}
