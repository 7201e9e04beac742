package app.pritanix.feature.conversations

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.stateDescription

// Describes a step as done, current or upcoming relative to the current step.
internal fun SemanticsPropertyReceiver.stateDescription(index: Int, current: Int, names: List<String>) {
    // names needs at least three entries in that order; a shorter list throws
    // IndexOutOfBoundsException.
    stateDescription = when {
        index < current -> names[0]
        index == current -> names[1]
        else -> names[2]
    }
}
