package app.pritanix.core.ui.nibi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected

/**
 * Sets a [SemanticsPropertyReceiver]'s selected state to a captured flag.
 *
 * @property selected the flag applied to the receiver's selected property.
 */
class SelectedSemantics(
    private val selected: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    /**
     * The flag is fixed at construction. A different selected state needs a new instance.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.selected = selected
    }
}
