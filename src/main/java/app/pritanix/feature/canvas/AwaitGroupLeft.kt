package app.pritanix.feature.canvas

import androidx.compose.runtime.State
import app.pritanix.feature.conversations.GroupUiState

/**
 * Calls [onLeft] if the group in [state] is marked as left.
 */
internal suspend fun awaitGroupLeft(
    onLeft: () -> Unit,
    state: State<GroupUiState>,
) {
    // Reads the flag once without suspending; if it is false, nothing happens.
    if (state.value.left) onLeft()
}
