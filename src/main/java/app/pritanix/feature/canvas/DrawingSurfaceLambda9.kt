/*
 * Stores the arguments of CutAlign.PlacementChrome_p52EdHE and replays that call when invoked with
 * a composer. The three nested content functions and the dismiss and close callbacks are passed on
 * unchanged.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import app.pritanix.domain.drawing.CanvasGeometry

class DrawingSurfaceLambda9(
    private val onStart: Function0<Unit>,
    private val box: CanvasGeometry.Box,
    private val offset: Long,
    private val content1: Function2<GapComposer, Int, Unit>,
    private val content2: Function2<GapComposer, Int, Unit>,
    private val content3: Function2<GapComposer, Int, Unit>,
    private val onDismiss: Function0<Unit>,
    private val onClose: Function0<Unit>,
    private val flags: Int,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, changed: Int) {
        val onStartArg = onStart
        val boxArg = box
        val offsetArg = offset
        val content1Arg = content1
        val content2Arg = content2
        val content3Arg = content3
        val onDismissArg = onDismiss
        val onCloseArg = onClose
        // Bit 1 is set on the stored flags before they are recomputed, and changed is ignored. For
        // example, a flags value of 6 becomes 7.
        val changedFlags = Updater.updateChangedFlags(flags or 1)
        CutAlign.PlacementChrome_p52EdHE(onStartArg, boxArg, offsetArg, content1Arg, content2Arg, content3Arg, onDismissArg, onCloseArg, composer, changedFlags)
    }
}
