/*
 * Holds the palette list's eleven arguments as fields and, when invoked inside composition, hands
 * them to PaletteList, so an instance can be passed where composable content is expected.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.Composable

import app.pritanix.domain.drawing.ColourPalette

/**
 * Forwarding wrapper for the palette list, passing every captured argument unchanged to
 * [PaletteList].
 */
class PaletteListContent(
    private val palettes: List<ColourPalette>,
    private val selectedId: Int,
    private val onSelect: (Int) -> Unit,
    private val onPick: (Int) -> Unit,
    private val onEdit: (Int, Int) -> Unit,
    private val onAdd: () -> Unit,
    private val onRemove: (Int) -> Unit,
    private val onMove: (Int, Int, Int) -> Unit,
    private val label: String,
    private val onEmptyClick: (Int) -> Unit,
    private val removable: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The arguments are positional, so this order must match PaletteList's parameters; several
        // callbacks share the type (Int) -> Unit, and a mismatch would swap them without a compile
        // error.
        PaletteList(
            palettes, selectedId, onSelect, onPick, onEdit, onAdd, onRemove, onMove,
            label, onEmptyClick, removable,
        )
    }
}
