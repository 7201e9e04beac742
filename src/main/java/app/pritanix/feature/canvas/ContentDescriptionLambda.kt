/*
 * Sets a semantics node's content description from a label plus an optional hint, and marks
 * whether the node is selected.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected

@Suppress("unused")
class ContentDescriptionLambda(
    val label: String,val hint: String?,val hasHint: Boolean,val selected: Boolean
) : (SemanticsPropertyReceiver) -> Unit{

    override fun invoke(p0: SemanticsPropertyReceiver): Unit {
        // For example, label "Pen" with hint "thin" gives "Pen, thin", but with hasHint false it
        // gives just "Pen", even when the hint is non-null.
        val suffix = if (hasHint) ", $hint" else ""
        p0.contentDescription = "$label$suffix"
        p0.selected = selected
    }
}
