/*
 * Handles a click on a palette slot by either opening that slot for editing or selecting it.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableState
import app.pritanix.domain.drawing.ColourPalette

class NibiColorPickerKtExternalSyntheticLambda49(
    @JvmField val editable: Boolean,
    @JvmField val onEditSlot: Function2<String, Int?, Unit>,
    @JvmField val palette: ColourPalette,
    @JvmField val slot: Int?,
    @JvmField val onSlotSelected: Function1<Int?, Unit>,
    @JvmField val onPaletteSelected: Function1<String, Unit>,
    @JvmField val editMode: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        val id = palette.id
        // editMode is read at click time, so toggling it changes later clicks without rebuilding
        // this object, and editing needs both it and editable to be true.
        if (editMode.value && editable) {
            onEditSlot(id, slot)
        } else {
            // The slot is chosen before the palette, and a null slot is passed on unchanged.
            onSlotSelected(slot)
            onPaletteSelected(id)
        }
    }
}
