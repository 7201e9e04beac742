/*
 * Composable content lambda that calls CutAlign.PlacementRemoveHandle_ULxng0E with the stored
 * position, size and remove callback. It ignores the incoming changed argument and passes
 * changedBits with its lowest bit set.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import kotlin.Unit

class PlacementRemoveHandleContent(
    private val packedPosition: Long,
    private val handleSize: Float,
    private val onRemove: () -> Unit,
    private val changedBits: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        CutAlign.PlacementRemoveHandle_ULxng0E(
            packedPosition, handleSize, onRemove, composer, Updater.updateChangedFlags(changedBits or 0x00000001)
        )
    }
}
