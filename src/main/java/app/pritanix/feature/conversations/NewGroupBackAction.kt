/*
 * Picks what back does, first match wins: nothing while creating, leave once the group exists,
 * drop a prepared picture, else go home.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.State

internal fun back(
    onLeaveHome: () -> Unit,
    model: NewGroupViewModel,
    onLeave: () -> Unit,
    state: State<NewGroupUiState>,
) {
    val current = state.value
    when {
        current.creating -> Unit
        current.conversationId != null -> onLeave()
        current.stage == NewGroupStage.PICTURE && current.picture != null -> model.discardPreparedPicture()
        else -> onLeaveHome()
    }
}
