package app.pritanix.domain.stylus

/**
 * What pulling the S Pen out does; stored by name, labelled by ordinal.
 */
enum class SPenEjectAction {
    /** Nothing happens. */
    NONE,

    /** The app opens on a new note. */
    OPEN,

    /** A notification offers a new note. */
    NOTIFY,
}
