/*
 * Captures a description and a selection flag and, when invoked as a semantics block, writes both
 * to the receiving node through a private extension.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected

/** Sets a spoken description and the selection state on a semantics node. */
class ContentDescriptionSetter(
    private val description: String,
    private val selected: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.swatchDescription(description, selected)
    }
}

private fun SemanticsPropertyReceiver.swatchDescription(description: String, selected: Boolean) {
    contentDescription = description
    // The explicit receiver is needed because the parameter named selected shadows the selected
    // semantics property.
    this.selected = selected
}
