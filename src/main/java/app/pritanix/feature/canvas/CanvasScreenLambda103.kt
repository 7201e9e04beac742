/*
 * Calls the canvas top band composable again with the values captured here, using the composer
 * passed as the first argument and ignoring the second. Both changed masks go through
 * Updater.updateChangedFlags before the call. The defaults mask is narrowed to a Short and widened
 * back to an Int.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector

/** Recomposes the canvas top band with the captured arguments. */
class CanvasScreenLambda103(
    private val onBack: Function0<Unit>,
    private val titleVisible: Boolean,
    private val onClose: Function0<Unit>,
    private val onShare: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val enabled: Boolean,
    private val onUndo: () -> Unit,
    private val undoEnabled: Boolean,
    private val redoEnabled: Boolean,
    private val onRedo: () -> Unit,
    private val busy: Boolean,
    private val title: String,
    private val subtitle: String,
    private val icon: ImageVector,
    private val contentDescription: String,
    private val changed: Int,
    private val changed1: Int,
    defaults: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Narrowing keeps only the low 16 bits of defaults; for example, 0x10003 becomes 3.
     */
    private val defaultBits: Short = defaults.toShort()

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // Only the first mask has bit 0 set before conversion; the second is converted as it is.
        val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
        val updateChangedFlags1 = Updater.updateChangedFlags(changed1)
        CutAlign.CanvasTopBand(onBack, titleVisible, onClose, onShare, onSelect, enabled, onUndo, undoEnabled, redoEnabled, onRedo, busy, title, subtitle, icon, contentDescription, composer, updateChangedFlags, updateChangedFlags1, defaultBits.toInt())
        return Unit
    }
}
