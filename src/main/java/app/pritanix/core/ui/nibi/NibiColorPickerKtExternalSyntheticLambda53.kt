/*
 * Calls AddToPaletteButton_3J_VO9M with its captured colour, click callback and enabled flag,
 * passing the stored changed flags with their lowest bit set. The changed argument given to invoke
 * is ignored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class NibiColorPickerKtExternalSyntheticLambda53(
    @JvmField val changedFlags: Int,
    @JvmField val colour: Long,
    @JvmField val onClick: Function0<*>,
    @JvmField val enabled: Boolean,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, changed: Int) {
        NibiColorPickerKt.AddToPaletteButton_3J_VO9M(Updater.updateChangedFlags(changedFlags or 1), colour, composer, onClick, enabled)
    }
}
