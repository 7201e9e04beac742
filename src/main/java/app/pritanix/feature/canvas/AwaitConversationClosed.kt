package app.pritanix.feature.canvas

import androidx.compose.runtime.State
import app.pritanix.feature.conversations.ConversationMenuUiState

/**
 * Calls [onClosed] if the conversation in [state] is marked closed.
 */
internal suspend fun awaitConversationClosed(
    onClosed: () -> Unit,
    state: State<ConversationMenuUiState>,
) {
    // Reads the flag once without suspending; if it is false, nothing happens.
    if (state.value.closed) onClosed()
}
