/*
 * Updates an int state each time it is invoked. Variant 0 always sets the state to 1, and any
 * other variant steps it through the cycle described below.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.ParcelableSnapshotMutableIntState

class NibiColorPickerKtExternalSyntheticLambda5(
    @JvmField val state: ParcelableSnapshotMutableIntState,
    @JvmField val variant: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (variant.toInt()) {
            0 -> state.intValue = 1
            else -> {
                // 0 becomes 1, 2 becomes 0, anything else becomes 2
                val current = state.intValue
                // Starting from 0, repeated calls give 1, then 2, then 0 again.
                state.intValue = if (current != 0) (if (current == 2) 0 else 2) else 1
            }
        }
    }
}
