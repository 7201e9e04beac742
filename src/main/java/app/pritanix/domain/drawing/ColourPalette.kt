package app.pritanix.domain.drawing

/** A named row of [ColourSlot]s; the user can keep more than one and switch between them. */
data class ColourPalette(
    val id: String,
    val slots: List<ColourSlot>,
    val builtIn: Boolean,
    val active: Boolean,
)
