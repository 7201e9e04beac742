package app.pritanix.domain.stylus;

/**
 * One observed S Pen event.
 */
public enum SPenEvent {
    /** Back in the holder. */
    INSERTED,

    /** Out of the holder. */
    REMOVED,
}
