package app.pritanix.domain.drawing

import app.pritanix.domain.stylus.SPenEjectAction

/** Stylus capabilities seen so far and the S Pen options. */
data class StylusSettings(
    val stylusSeen: Boolean = false,
    val hoverSeen: Boolean = false,
    val buttonSeen: Boolean = false,
    val hoverPreview: Boolean = false,
    val buttonShortcuts: Boolean = false,
    /** Action on S Pen eject; null when unset. */
    val ejectAction: SPenEjectAction? = null,
    /** Conversation id used by the eject action, if any. */
    val ejectConversationId: String? = null,
)
