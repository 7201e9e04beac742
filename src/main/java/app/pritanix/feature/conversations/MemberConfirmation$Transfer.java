/*
 * Carries the GroupMember who would receive ownership while the transfer awaits confirmation.
 * Equality and hash delegate to that member.
 */
package app.pritanix.feature.conversations;

import app.pritanix.domain.group.GroupMember;

/** Transferring ownership to a member. */
public final class MemberConfirmation$Transfer implements MemberConfirmation {
    public final GroupMember member;

    public MemberConfirmation$Transfer(GroupMember member) {
        this.member = member;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // A Remove naming the same member is never equal to this, because the type check fails
            // first.
            return (obj instanceof MemberConfirmation$Transfer) && this.member.equals(((MemberConfirmation$Transfer) obj).member);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Same value as the member's own hash.
        return this.member.hashCode();
    }

    @Override
    public final String toString() {
        return "Transfer(member=" + this.member + ")";
    }
}
