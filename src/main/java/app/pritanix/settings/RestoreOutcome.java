/*
 * Lists two restore outcomes: nothing was found, or the restore failed.
 */
package app.pritanix.settings;

public enum RestoreOutcome {
    NOTHING_FOUND,

    FAILED
}
