/*
 * Calls HueWheel_OadGlvw with the hue, colour, enabled flag, callbacks and modifier captured at
 * construction whenever it is invoked with a composer. The changed argument given to invoke is
 * unused as well, so the flags always come from the fixed constant below.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class NibiColorPickerKtExternalSyntheticLambda41(
    @JvmField val hue: Float,
    @JvmField val colour: Long,
    @JvmField val enabled: Boolean,
    @JvmField val onHueChange: Function1<*, *>,
    @JvmField val onFinished: Function0<*>,
    @JvmField val modifier: Modifier,
    // Not kept: the call below always uses fixed flags
    changedFlags: Int,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, changed: Int) {
        val updateChangedFlags = Updater.updateChangedFlags(196609)
        NibiColorPickerKt.HueWheel_OadGlvw(hue, colour, enabled, onHueChange, onFinished, modifier, composer, updateChangedFlags)
    }
}
