/*
 * Re-runs CutAlign.CameraMessage with the arguments captured at construction, so the composer can
 * restart that call by itself.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/** Restartable call to the camera message. */
class CameraCaptureLambda34(
    private val title: String,
    private val message: String,
    private val onConfirm: Function0<Unit>,
    private val onDismiss: Function0<Unit>,
    changed: Int
) : Function2<Composer, Int, Any> {
    /**
     * Only the low 16 bits of the changed flags are kept, and the lowest bit is set again before
     * they are passed on.
     */
    private val changedFlags: Short = changed.toShort()

    override fun invoke(composer: Composer, i: Int): Any {
        CutAlign.CameraMessage(
            this.title,
            this.message,
            this.onConfirm,
            this.onDismiss,
            composer,
            Updater.updateChangedFlags(this.changedFlags.toInt() or 1)
        )
        return Unit
    }
}
