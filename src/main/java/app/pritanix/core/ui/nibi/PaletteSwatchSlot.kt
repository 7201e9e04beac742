/*
 * Renders one palette cell at the size passed in. A null colour gives an EmptySlot whose click
 * runs a GuideCardSlotAction in mode 1; a colour gives a PickerSwatch whose click runs a
 * SwatchClickAction. Both click objects are remembered across recompositions until one of their
 * keys changes. The removeMarked state is shared by the highlight, the remove mark and
 * SwatchClickAction.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.res.stringResource

import app.pritanix.domain.drawing.ColourPalette
import app.pritanix.guide.GuideCardSlotAction
import app.pritanix.staging.R

/**
 * One swatch cell. A null [colour] shows an empty slot; otherwise the swatch for [colour] is
 * shown, with a remove mark while removal is marked on a removable palette.
 */
class PaletteSwatchSlot(
    private val colour: Int?,
    private val removable: Boolean,
    private val onSlotClick: (Int) -> Unit,
    private val palette: ColourPalette,
    private val onSelect: (Int) -> Unit,
    private val selectedColour: Int,
    private val label: String,
    private val onEdit: (Int, Int) -> Unit,
    private val onSwatchSelect: (Int) -> Unit,
    private val removeMarked: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(dp: Dp) {
        val c = colour
        val removable = removable
        val palette = palette
        val onSelect = onSelect
        if (c == null) {
            val onSlotClick = onSlotClick
            EmptySlot(
                size = dp,
                onClick = remember(removable, onSlotClick, palette, onSelect) {
                    GuideCardSlotAction(
                        removable,
                        onSlotClick,
                        palette,
                        onSelect,
                        1.toByte()
                    )
                },
            )
        } else {
            val marked = removeMarked
            // Reading marked.value here makes the cell recompose when removal is toggled, and
            // while removal is marked no swatch shows as selected.
            val isSelected = c == selectedColour && !marked.value
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFFFF0000 formats as #FF0000, and
            // %06X pads smaller values such as 0xFF to #0000FF.
            val hex = "#%06X".format(c and 0xFFFFFF)
            val descriptionSlot = stringResource(R.string.colour_picker_palette_colour, label, hex)
            val onSwatchSelect = onSwatchSelect
            Box(contentAlignment = Alignment.TopStart) {
                val onEdit = onEdit
                // marked is not a key, because the same state object is passed in, so toggling its
                // value does not rebuild the action.
                val onClick = remember(
                    removable,
                    onEdit,
                    palette,
                    c,
                    onSwatchSelect,
                    onSelect
                ) {
                    SwatchClickAction(
                        removable,
                        onEdit,
                        palette,
                        c,
                        onSwatchSelect,
                        onSelect,
                        marked
                    )
                }
                PickerSwatch(
                    colour = c,
                    selected = isSelected,
                    description = descriptionSlot,
                    size = dp,
                    onClick = onClick,
                )
                // Remove mark, shown while removal is marked and the palette is removable.
                if (marked.value && removable) {
                    RemoveMark()
                }
            }
        }
    }
}
