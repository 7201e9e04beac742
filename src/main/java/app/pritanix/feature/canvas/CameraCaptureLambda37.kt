/*
 * Re-runs CutAlign.ConfirmButton with the arguments captured at construction, so the composer can
 * restart that call by itself.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/** Restartable call to the confirm button. */
class CameraCaptureLambda37(
    private val selected: Boolean,
    private val onClick: Function0<Unit>,
    private val enabled: Boolean,
    private val icon: ImageVector,
    changed: Int,
    defaults: Int
) : Function2<Composer?, Int, Any> {
    /**
     * Only the low eight bits of the defaults mask are kept, and they are passed as the last
     * argument.
     */
    private val defaultsMask: Byte = defaults.toByte()

    override fun invoke(composer: Composer?, i: Int): Any {
        CutAlign.ConfirmButton(
            this.selected,
            this.onClick,
            this.enabled,
            this.icon,
            composer,
            Updater.updateChangedFlags(1),
            this.defaultsMask.toInt()
        )
        return Unit
    }
}
