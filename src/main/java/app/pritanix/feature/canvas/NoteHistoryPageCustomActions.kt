/*
 * Builds a semantics block that exposes a single click callback to accessibility services, in one
 * of two forms chosen by the variant byte.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.traversalIndex

internal class NoteHistoryPageCustomActions(
    private val label: String,
    private val onClick: () -> Unit,
    private val variant: Byte,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(props: SemanticsPropertyReceiver) {
        when (variant.toInt()) {
            // Variant 0 only adds one named custom action and leaves the node's description and
            // click semantics unchanged. The lambda returns true to report the action as handled.
            0 -> props.customActions = listOf(
                CustomAccessibilityAction(label) {
                    onClick()
                    true
                },
            )
            else -> {
                // Any other variant makes the label the node's description and its click action. A
                // traversal index of 1 puts the node after siblings left at the default index of
                // 0.
                props.traversalIndex = 1f
                props.contentDescription = label
                props.onClick(
                    action = {
                        onClick()
                        true
                    },
                )
            }
        }
    }
}
