package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import app.pritanix.domain.drawing.ColourPalette

/**
 * Drops the dragged palette at its new, drag-derived position.
 */
class PaletteDropAction(
    private val palettes: List<ColourPalette?>,
    private val dropOffset: Float,
    private val palette: ColourPalette,
    /** Per-id slot sizes; entries without a palette are looked up under `"\u0000line"`. */
    private val idCounts: Map<String, Int>,
    private val dragOffset: MutableFloatState,
    private val order: List<String>,
    private val onMove: (fromId: String, toIndex: Int, isForward: Boolean) -> Unit,
    private val movingState: MutableState<Moving?>,
    private val dropState: MutableState<Drop?>,
) : () -> Unit {
    /**
     * Clears the drop state and drag offset on every call, whether or not a move happened.
     */
    override fun invoke() {
        val from = palettes.indexOfFirst { it?.id == palette.id }
        // Entries without a palette are looked up under the sentinel key, and ids missing from the
        // map count as 0 slots.
        val counts = palettes.map { idCounts[it?.id ?: "\u0000line"] ?: 0 }
        val slot = dropIndex(counts, dropOffset, from, dragOffset.floatValue)
        // A negative slot means no target. Dropping onto the palette's own position is a no-op.
        if (slot >= 0 && slot != from) {
            // Removes first, then inserts, so the slot indexes the list without the dragged
            // palette.
            val reordered = palettes.toMutableList().apply { add(slot, removeAt(from)) }
            // Position of the palette-less entry once the dragged palette has moved.
            val index = reordered.indexOf(null)
            // Steps back one when the palette-less entry sits before the slot. For example, [A,
            // null, B, P] with slot 3 and null at 1 gives toIndex 2.
            val toIndex = if (index < slot) slot - 1 else slot
            // The move counts as forward only when the slot lies before the palette-less entry.
            val isForward = slot < index
            paletteListMove(order, onMove, movingState, palette.id, toIndex, isForward)
        }
        dropState.value = null
        dragOffset.floatValue = 0f
    }
}
