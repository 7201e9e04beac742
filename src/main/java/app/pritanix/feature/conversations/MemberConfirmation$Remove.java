/*
 * Carries the GroupMember whose removal awaits confirmation. Equality and hash delegate to that
 * member.
 */
package app.pritanix.feature.conversations;

import app.pritanix.domain.group.GroupMember;

/** Removing a member from the group. */
public final class MemberConfirmation$Remove implements MemberConfirmation {
    public final GroupMember member;

    public MemberConfirmation$Remove(GroupMember member) {
        this.member = member;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Requires the other object to be a Remove as well.
            return (obj instanceof MemberConfirmation$Remove) && this.member.equals(((MemberConfirmation$Remove) obj).member);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Uses the member's hash directly, so a Remove and a Transfer for the same member hash
        // alike but stay unequal by type.
        return this.member.hashCode();
    }

    @Override
    public final String toString() {
        return "Remove(member=" + this.member + ")";
    }
}
