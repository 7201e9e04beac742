/*
 * Acts as a composable body whose classId picks one of two composables. Both receive the torch
 * flag, the toggle callback and the composer. The incoming changed value is not forwarded, and
 * each branch derives its flags from its own constant.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

class CameraCaptureLambda48(
    val torchOn: Boolean,
    val onToggleTorch: Function0<Unit>,
    value: Int,
    val classId: Byte
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, changed: Int) {
        when (classId) {
            0.toByte() -> {
                // Id 0 calls CutAlign.Shutter. Every other id falls through to MaskEdge.EditHelper
                // below.
                CutAlign.Shutter(
                    torchOn, onToggleTorch, composer, Updater.updateChangedFlags(49)
                )
                return
            }

            else -> {}
        }
        MaskEdge.EditHelper(
            torchOn, onToggleTorch, composer, Updater.updateChangedFlags(1)
        )
    }
}
