package app.pritanix.data.push;

import app.pritanix.domain.live.PendingLiveInvite;

/** A live invite was received. */
public final class LiveInvitePush$Asked {
    public final PendingLiveInvite invite;

    public LiveInvitePush$Asked(PendingLiveInvite invite) {
        this.invite = invite;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveInvitePush$Asked)) return false;
        // Equality and hash depend entirely on the wrapped invite's own equals and hashCode.
        return this.invite.equals(((LiveInvitePush$Asked) other).invite);
    }

    @Override
    public int hashCode() {
        return invite.hashCode();
    }

    @Override
    public String toString() {
        return "Asked(invite=" + invite + ")";
    }
}
