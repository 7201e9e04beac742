package app.pritanix.core.ui.nibi

import app.pritanix.domain.drawing.ColourPalette

/**
 * Click target for one palette tile, invoking [onSelect] with the id of [palette].
 *
 * @property onSelect the callback receiving the tapped palette's id.
 * @property palette the palette whose id is dispatched on tap.
 */
class PaletteClickAction(
    private val onSelect: (Int) -> Unit,
    private val palette: ColourPalette,
) : () -> Unit {
    /**
     * palette.id is read when tapped. A tap sends the id of the captured palette, not its
     * position.
     */
    override fun invoke() =
        onSelect(palette.id)
}
