/*
 * Calls EmptySlot_kHDZbjc with its captured size and click callback, passing the stored changed
 * flags with their lowest bit set. The changed argument given to invoke is ignored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class NibiColorPickerKtExternalSyntheticLambda63(
    @JvmField val size: Float,
    @JvmField val changedFlags: Int,
    @JvmField val onClick: Function0<*>,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, changed: Int) {
        val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
        NibiColorPickerKt.EmptySlot_kHDZbjc(size, onClick, composer, updateChangedFlags)
    }
}
