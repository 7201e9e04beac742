package app.pritanix.feature.invitations;

/** Why joining a Space did not succeed. */
public enum JoinProblem {
    /**
     * Append new causes rather than reordering, so existing ordinals stay the same.
     */
    EXPIRED,
    REVOKED,
    INVALID,
    FULL,
    FREE_SIZE_FULL,
    REMOVED,
    OFFLINE,
    UNKNOWN
}
