package app.pritanix.core.environment;

/** Which build a running binary is. */
public enum AppEnvironmentId {
    /**
     * Entries are ordered as declared; reordering them changes their ordinals.
     */
    LOCAL,
    STAGING,
    PRODUCTION,
}
