package app.pritanix.domain.stylus;

/**
 * What an S Pen eject leads to.
 */
public enum SPenEjectOutcome {
    /**
     * Declared order fixes each ordinal, so reordering changes ordinal() values.
     */
    LAUNCH,

    NOTIFY,

    NOTHING,
}
