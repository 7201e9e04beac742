/*
 * Writes accessibility semantics for an item that is either active or not, and the variant byte
 * picks which properties get written.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription

class NibiColorPickerKtExternalSyntheticLambda52(
    @JvmField val active: Boolean,
    @JvmField val label: String,
    @JvmField val secondaryText: String?,
    @JvmField val variant: Byte,
) : Function1<SemanticsPropertyReceiver, Unit> {

    /**
     * Takes label before active and fixes the variant at 1, the form that also marks selection.
     */
    constructor(label: String, active: Boolean, secondaryText: String?) : this(active, label, secondaryText, 1)

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        when (variant.toInt()) {
            0 -> {
                // When active is false, secondaryText must be non-null, or the !! throws.
                receiver.contentDescription = if (active) label else secondaryText!!
            }
            1 -> {
                receiver.contentDescription = label
                // stateDescription is left unset when secondaryText is null.
                receiver.selected = active
                val text = secondaryText
                if (text != null) {
                    receiver.stateDescription = text
                }
            }
            else -> {
                // Works like variant 0 but writes the choice to stateDescription, with the same
                // non-null rule for secondaryText.
                receiver.stateDescription = if (active) label else secondaryText!!
            }
        }
    }
}
