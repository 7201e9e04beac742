/*
 * Defers a call to NibiColorPicker$take until invoked, holding its seven arguments: a position,
 * three float states, a list and two callbacks. Invoking it passes them on in the order they were
 * captured and adds no logic of its own.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.ParcelableSnapshotMutableFloatState

class NibiColorPickerKtExternalSyntheticLambda4(
    @JvmField val position: Int,
    @JvmField val firstComponent: ParcelableSnapshotMutableFloatState,
    @JvmField val secondComponent: ParcelableSnapshotMutableFloatState,
    @JvmField val thirdComponent: ParcelableSnapshotMutableFloatState,
    @JvmField val items: List<*>,
    @JvmField val firstCallback: Function1<*, *>,
    @JvmField val secondCallback: Function1<*, *>,
) : Function0<Unit> {

    override fun invoke() {
        NibiColorPickerKt.`NibiColorPicker$take`(
            position, firstComponent, secondComponent, thirdComponent, items, firstCallback, secondCallback
        )
    }
}
