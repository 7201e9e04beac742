/*
 * Fills a tile's semantics with its selected flag and one custom accessibility action whose work
 * is delegated to PaletteActionHandler, built from the tile's palette, index, list, function and
 * shared Boolean state.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.selected

import app.pritanix.domain.drawing.ColourPalette

/**
 * Semantics for one palette tile: marks it [selected] and adds one custom accessibility action
 * labelled [label].
 */
class PaletteSemantics(
    private val selected: Boolean,
    private val label: String,
    private val palette: ColourPalette,
    private val index: Int,
    private val list: List<ColourPalette>,
    private val function: (Int, Int, Int) -> Unit,
    private val state: MutableState<Boolean>,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.selected = selected
        // A new handler is built on each invocation from this instance's fields, and the state
        // object is handed over as is, so the handler and the tile read and write the same state.
        val handler = PaletteActionHandler(palette, index, list, function, state)
        // Assigning customActions sets the whole list, so the tile exposes exactly this one
        // action.
        receiver.customActions = listOf(CustomAccessibilityAction(label, handler))
    }
}
