package app.pritanix.feature.canvas

import androidx.compose.runtime.State

import app.pritanix.feature.invitations.JoinPreviewUiState
import app.pritanix.feature.invitations.PartneredUiState

// Once something has been posted, hand its conversation to onPosted: the note's conversation if it
// has one, else the canvas's own.
internal suspend fun postedConversation(
    onPosted: (String) -> Unit,
    state: State<CanvasUiState>,
) {
    // Nothing is handed off until at least one post has happened. If neither the note nor the
    // canvas has a conversation, onPosted is not called.
    if (state.value.postGeneration > 0) (state.value.note?.conversationId ?: state.value.conversationId)?.let { onPosted(it) }
}

// Once joining has produced a conversation, hand it to onPosted.
internal suspend fun joinedPosted(
    onPosted: (String) -> Unit,
    state: State<JoinPreviewUiState>,
) {
    state.value.joinedConversationId?.let { onPosted(it) }
}

// Once the partnered conversation is known, hand it to onPosted.
internal suspend fun partneredPosted(
    onPosted: (String) -> Unit,
    state: State<PartneredUiState>,
) {
    state.value.conversationId?.let { id -> onPosted(id) }
}
