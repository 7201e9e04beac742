/*
 * Models the three kinds of live-invite news a push can carry as small value classes under one
 * interface. Asked holds the whole invite, while Withdrawn and Answered hold only the invite id.
 * Each class compares, hashes and prints by its single field, so two pushes of the same kind with
 * equal contents count as the same. Pushes of different kinds never compare equal, even when they
 * carry the same id.
 */
package app.pritanix.data.push;

import app.pritanix.domain.live.PendingLiveInvite;

/** What a push told about a live invite: asked, withdrawn or answered. */
public interface LiveInvitePush {

    /** A live invite was received. */
    public static final class Asked implements LiveInvitePush {
        public final PendingLiveInvite invite;

        /**
         * equals and hashCode call methods on the invite, so it must not be null.
         */
        public Asked(PendingLiveInvite invite) {
            this.invite = invite;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            // The instanceof test also rejects null and the other two kinds, because each class is
            // final.
            if (!(other instanceof LiveInvitePush.Asked)) return false;
            return this.invite.equals(((LiveInvitePush.Asked) other).invite);
        }

        @Override
        public int hashCode() {
            // Hashes only the invite, matching equals, which compares only the invite.
            return invite.hashCode();
        }

        @Override
        public String toString() {
            return "Asked(invite=" + invite + ")";
        }
    }

    /** The inviter withdrew an invite. */
    public static final class Withdrawn implements LiveInvitePush {
        public final String inviteId;

        /**
         * equals and hashCode call methods on the id, so it must not be null.
         */
        public Withdrawn(String inviteId) {
            this.inviteId = inviteId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof LiveInvitePush.Withdrawn)) return false;
            // A Withdrawn and an Answered with the same id stay unequal, because the class check
            // comes first.
            return this.inviteId.equals(((LiveInvitePush.Withdrawn) other).inviteId);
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

    /** An invite was answered. */
    public static final class Answered implements LiveInvitePush {
        public final String inviteId;

        public Answered(String inviteId) {
            this.inviteId = inviteId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof LiveInvitePush.Answered)) return false;
            return this.inviteId.equals(((LiveInvitePush.Answered) other).inviteId);
        }

        @Override
        public int hashCode() {
            return inviteId.hashCode();
        }

        @Override
        public String toString() {
            return "Answered(inviteId=" + inviteId + ")";
        }
    }
}
