/*
 * Calls NibiColorPicker with the 21 values captured at construction and a composer. The changed
 * flags are built from the fixed value 1, and the changed argument given to invoke is ignored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class NibiColorPickerKtExternalSyntheticLambda9(
    @JvmField val value: Int,
    @JvmField val firstItems: List<*>,
    @JvmField val secondItems: List<*>,
    @JvmField val onFirstChange: Function1<*, *>,
    @JvmField val onSecondChange: Function1<*, *>,
    @JvmField val onThirdChange: Function1<*, *>,
    @JvmField val onFourthChange: Function1<*, *>,
    @JvmField val onFirstPairChange: Function2<*, *, *>,
    @JvmField val onSecondPairChange: Function2<*, *, *>,
    @JvmField val onFirstAction: Function0<*>,
    @JvmField val onFifthChange: Function1<*, *>,
    @JvmField val onTripleChange: Function3<*, *, *, *>,
    @JvmField val modifier: Modifier,
    @JvmField val flag: Boolean,
    @JvmField val firstLabel: String,
    @JvmField val onSixthChange: Function1<*, *>,
    @JvmField val onSecondAction: Function0<*>,
    @JvmField val secondLabel: String,
    @JvmField val onThirdPairChange: Function2<*, *, *>,
    @JvmField val thirdItems: List<*>,
    @JvmField val onSeventhChange: Function1<*, *>,
    // Not kept: the call below always uses fixed flags
    changedFlags: Int,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, changed: Int) {
        val updateChangedFlags = Updater.updateChangedFlags(1)
        // Arguments go out in exactly the order the fields are declared. Many fields share a type,
        // such as the Function1 callbacks and the lists, so reordering them would still compile
        // but would hand a callback or list to the wrong parameter. Keep this call and the
        // constructor in step with NibiColorPicker's parameters.
        NibiColorPickerKt.NibiColorPicker(value, firstItems, secondItems, onFirstChange, onSecondChange, onThirdChange, onFourthChange, onFirstPairChange, onSecondPairChange, onFirstAction, onFifthChange, onTripleChange, modifier, flag, firstLabel, onSixthChange, onSecondAction, secondLabel, onThirdPairChange, thirdItems, onSeventhChange, composer, updateChangedFlags)
    }
}
