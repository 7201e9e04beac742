/*
 * Composable content lambda that calls CutAlign.LineEndpointHandle_Xn_YAUg with the stored
 * endpoints and drag callbacks. The incoming changed argument is unused: the stored changedBits,
 * with its lowest bit set, goes through Updater.updateChangedFlags.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.geometry.Offset

import kotlin.Unit

class LineEndpointHandleContent(
    private val start: Long,
    private val end: Long,
    private val onDrag: (Offset) -> Unit,
    private val onDragEnd: () -> Unit,
    private val changedBits: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        CutAlign.LineEndpointHandle_Xn_YAUg(
            start, end, onDrag, onDragEnd, composer, Updater.updateChangedFlags(changedBits or 0x00000001)
        )
    }
}
