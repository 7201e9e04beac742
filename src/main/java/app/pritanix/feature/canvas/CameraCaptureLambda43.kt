/*
 * Acts as a composable body that re-invokes CutAlign.Viewfinder with every captured argument and
 * the composer it is given. It recomputes the changed flags from a fixed constant, so the incoming
 * p2 is not passed through.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import app.pritanix.domain.photo.CameraFilter
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class CameraCaptureLambda43(
    val enabled: Boolean,
    val torchOn: Boolean,
    val hazeState: Int,
    val frame: CameraFilter,
    val padding: Int,
    val viewfinderControls: ViewfinderControls,
    val onZoom: Function1<Any?, Unit>,
    val onCapture: Function0<Unit>,
    val onToggleLens: Function1<Any?, Unit>,
    val onToggleTorch: Function0<Unit>,
    val onClose: Function0<Unit>,
    value: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        // Derives the flags from a constant rather than from p2, so each call reports the same
        // changed state.
        val updateChangedFlags = Updater.updateChangedFlags(806879233)
        CutAlign.Viewfinder(
            enabled, torchOn, hazeState, frame, padding, viewfinderControls, onZoom, onCapture, onToggleLens, onToggleTorch, onClose, p1, updateChangedFlags
        )
    }
}
