/*
 * Calls PickerSlider_ww6aTOc with the captured colours, fraction, label, colour and callback, and
 * ignores the changed argument given to invoke.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class NibiColorPickerKtExternalSyntheticLambda56(
    @JvmField val colours: List<*>,
    @JvmField val fraction: Float,
    @JvmField val label: String,
    @JvmField val colour: Long,
    @JvmField val onValueChange: Function1<*, *>,
    changedFlags: Int,
) : Function2<GapComposer, Int, Unit> {

    /**
     * A Char holds only the low 16 bits of changedFlags, and changed.code turns them back into an
     * Int.
     */
    @JvmField val changed: Char = changedFlags.toChar()

    override fun invoke(composer: GapComposer, changedArg: Int) {
        val updateChangedFlags = Updater.updateChangedFlags(changed.code or 1)
        NibiColorPickerKt.PickerSlider_ww6aTOc(colours, fraction, label, colour, onValueChange, composer, updateChangedFlags)
    }
}
