package app.pritanix.data.push;

/** An invite was answered. */
public final class LiveInvitePush$Answered {
    public final String inviteId;

    public LiveInvitePush$Answered(String inviteId) {
        this.inviteId = inviteId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveInvitePush$Answered)) return false;
        return this.inviteId.equals(((LiveInvitePush$Answered) other).inviteId);
    }

    @Override
    public int hashCode() {
        return inviteId.hashCode();
    }

    @Override
    public String toString() {
        // Prints as Answered(...) without the LiveInvitePush prefix, so logs show only the short
        // name.
        return "Answered(inviteId=" + inviteId + ")";
    }
}
