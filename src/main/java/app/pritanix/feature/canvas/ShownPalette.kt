package app.pritanix.feature.canvas

/** The wheel's palettes and the [index] of the one shown. */
internal data class ShownPalette(
    val palettes: List<Emoji>,
    val index: Int,
)
