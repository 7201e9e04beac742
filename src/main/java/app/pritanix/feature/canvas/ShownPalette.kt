package app.pritanix.feature.canvas

/** The wheel's palettes and the [index] of the one shown. */
data class ShownPalette(
    val palettes: List<app.pritanix.domain.drawing.ColourPalette>,
    val index: Int,
)
