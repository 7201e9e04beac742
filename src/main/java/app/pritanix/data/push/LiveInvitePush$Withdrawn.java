package app.pritanix.data.push;

/** The inviter withdrew an invite. */
public final class LiveInvitePush$Withdrawn {
    public final String inviteId;

    public LiveInvitePush$Withdrawn(String inviteId) {
        this.inviteId = inviteId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveInvitePush$Withdrawn)) return false;
        // Only inviteId is compared. An Answered with the same id is a different type and never
        // equal.
        return this.inviteId.equals(((LiveInvitePush$Withdrawn) other).inviteId);
    }

    @Override
    public int hashCode() {
        return inviteId.hashCode();
    }

    @Override
    public String toString() {
        return "Withdrawn(inviteId=" + inviteId + ")";
    }
}
