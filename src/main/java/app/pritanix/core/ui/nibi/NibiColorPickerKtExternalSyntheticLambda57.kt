/*
 * Handles a move request for a palette by calling PaletteList$move with the palette's id, a target
 * index and the negated active flag. It always returns true.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableState
import app.pritanix.domain.drawing.ColourPalette

class NibiColorPickerKtExternalSyntheticLambda57(
    @JvmField val palette: ColourPalette,
    @JvmField val index: Int,
    @JvmField val palettes: List<*>,
    @JvmField val onMove: Function3<*, *, *, *>,
    @JvmField val state: MutableState<*>,
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        val id = palette.id
        val active = palette.active
        var target = index
        // An active palette is moved from one slot back
        if (active) {
            // For example, index 3 gives a target of 2 when the palette is active and 3 when it is
            // not.
            target--
        }
        NibiColorPickerKt.`PaletteList$move`(palettes, onMove, state, id, target, !active)
        return true
    }
}
