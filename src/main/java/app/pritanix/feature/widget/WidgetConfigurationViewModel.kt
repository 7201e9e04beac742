package app.pritanix.feature.widget

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Picks the conversation a widget shows: the cached list first, then the fresh one; the partner's
 * conversation (the direct one with a streak) comes first and is suggested.
 */
@HiltViewModel
class WidgetConfigurationViewModel @Inject constructor(
    private val conversations: ConversationRepository,
    private val binder: WidgetBinder,
) : ViewModel() {
    private val _uiState = MutableStateFlow(WidgetConfigurationUiState())
    val uiState: StateFlow<WidgetConfigurationUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch { load() }
    }

    /** Shows the cached conversations at once, then the fetched ones; a failed fetch keeps the list. */
    suspend fun load() {
        _uiState.update { it.copy(loading = true, message = null) }
        (conversations.cachedConversations() as? AppResult.Success)?.value?.let { show(it) }
        when (val fresh = conversations.conversations()) {
            is AppResult.Success -> {
                show(fresh.value)
                _uiState.update { it.copy(loading = false) }
            }
            is AppResult.Failure -> _uiState.update { it.copy(loading = false, message = R.string.widget_config_load_failed) }
        }
    }

    private fun show(list: List<Conversation>) {
        val choices = list.filter { !it.inaccessible }.map { conversation ->
            val partner = !conversation.isGroup && conversation.streak != null
            WidgetChoice(
                conversationId = conversation.conversationId,
                title = conversation.title,
                suggested = partner,
                kind = when {
                    conversation.isGroup -> WidgetChoiceKind.GROUP
                    partner -> WidgetChoiceKind.PARTNER
                    else -> WidgetChoiceKind.FRIEND
                },
            )
        }.sortedByDescending { it.suggested }
        _uiState.update { state ->
            state.copy(
                conversations = choices,
                // A pick still listed is kept; otherwise the suggestion is preselected.
                selectedId = state.selectedId?.takeIf { id -> choices.any { it.conversationId == id } }
                    ?: choices.firstOrNull { it.suggested }?.conversationId,
            )
        }
    }

    fun select(choice: WidgetChoice) {
        _uiState.update { it.copy(selectedId = choice.conversationId, saveFailed = false) }
    }

    /** Binds [appWidgetId] to the picked conversation; true once bound. */
    suspend fun save(appWidgetId: Int): Boolean {
        val conversationId = _uiState.value.selectedId ?: return false
        _uiState.update { it.copy(saving = true, saveFailed = false) }
        val bound = runCatching { binder.bind(appWidgetId, conversationId) }.isSuccess
        _uiState.update { it.copy(saving = false, saveFailed = !bound) }
        return bound
    }
}
