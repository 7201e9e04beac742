package app.pritanix.feature.conversations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.staging.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Runs one conversation change for [HomeViewModel], shows an error message when it fails,
 * and reloads the conversation list when it succeeds.
 *
 * With [optimistic] set, a failure restores [before], the list captured before the change
 * was shown. Otherwise [HomeUiState.conversations] is left as it is.
 */
internal class ChangeConversationLambda(
    private val action: suspend () -> AppResult<*>,
    private val model: HomeViewModel,
    private val optimistic: Boolean,
    private val before: List<Conversation>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = action()
        // A success clears actionState. Any failure other than Offline shows the remove message.
        // pendingActionId is cleared either way.
        model._uiState.update { state ->
            state.copy(
                actionState = (result as? AppResult.Failure)?.error?.let { error ->
                    UiText.Res(
                        if (error is DomainError.Offline) {
                            R.string.home_error_offline
                        } else {
                            R.string.home_error_remove
                        },
                    )
                },
                pendingActionId = null,
                // Roll an optimistic change back on failure by restoring the list it replaced.
                conversations = if (optimistic && result is AppResult.Failure) {
                    before
                } else {
                    // A change that is not optimistic keeps the current list. After a success, the
                    // reload below replaces it.
                    state.conversations
                },
            )
        }
        // Reload only after a success. A failed reload is ignored, so the list and loadError stay
        // as they were.
        if (result is AppResult.Success) {
            // The fresh list is reordered by partnerUserId before it is shown.
            when (val refreshed = model.conversationRepository.conversations()) {
                is AppResult.Success -> model._uiState.update { state ->
                    state.copy(
                        conversations = HomeViewModel.orderedBy(state.partnerUserId, refreshed.value),
                        loadError = null,
                    )
                }
                is AppResult.Failure -> Unit
            }
        }
    }
}
