/*
 * Calls RoundButton_RFMEUTM with its icon, description, click callback, enabled and checked flags
 * and colour. It passes the stored changed flags with their lowest bit set, plus the defaults
 * mask, and ignores the changed argument given to invoke.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector

class NibiColorPickerKtExternalSyntheticLambda60(
    @JvmField val icon: ImageVector,
    @JvmField val description: String,
    @JvmField val onClick: Function0<*>,
    @JvmField val enabled: Boolean,
    @JvmField val checked: Boolean,
    @JvmField val colour: Long,
    @JvmField val changedFlags: Int,
    defaults: Int,
) : Function2<GapComposer, Int, Unit> {

    /**
     * Stored as a Byte, so only the low 8 bits of defaults are kept and passed on.
     */
    @JvmField val defaultsMask: Byte = defaults.toByte()

    override fun invoke(composer: GapComposer, changed: Int) {
        val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
        NibiColorPickerKt.RoundButton_RFMEUTM(icon, description, onClick, enabled, checked, colour, composer, updateChangedFlags, defaultsMask.toInt())
    }
}
