/*
 * Shared single instance for the leave confirmation. It carries no member, and any Leave equals
 * any other.
 */
package app.pritanix.feature.conversations;

/** Leaving the group. */
public final class MemberConfirmation$Leave implements MemberConfirmation {
    public static final MemberConfirmation$Leave INSTANCE = new MemberConfirmation$Leave();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof MemberConfirmation$Leave);
    }

    @Override
    public final int hashCode() {
        return 438687405;
    }

    @Override
    public final String toString() {
        return "Leave";
    }
}
