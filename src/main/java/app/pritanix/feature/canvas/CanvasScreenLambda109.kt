/*
 * Calls BandIcon again with the captured modifier, icon, description, click handler and enabled
 * flag, using the composer from the first argument; the second argument is ignored.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

class CanvasScreenLambda109(
    private val changed: Int,
    defaults: Int,
    private val modifier: Modifier,
    private val icon: ImageVector,
    private val contentDescription: String,
    private val onClick: Function0<Unit>,
    private val enabled: Boolean,
) : Function2<Any?, Any?, Any?> {
    /**
     * Only the low 8 bits of defaults survive; for example, 0x105 becomes 5.
     */
    private val defaultBits: Byte = defaults.toByte()

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        CutAlign.BandIcon(Updater.updateChangedFlags(changed or 1), defaultBits.toInt(), composer, modifier, icon, contentDescription, onClick, enabled)
        return Unit
    }
}
