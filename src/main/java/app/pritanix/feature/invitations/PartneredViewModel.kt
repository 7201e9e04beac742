package app.pritanix.feature.invitations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Holds the partnered screen's UI state: opening the direct conversation with the new partner. */
@HiltViewModel
internal class PartneredViewModel @Inject constructor(
    val conversations: ConversationRepository,
) : ViewModel() {
    /** Only this view model writes the mutable flow; screens read [uiState]. */
    internal val _uiState = MutableStateFlow(PartneredUiState(opening = false, failed = false, conversationId = null))
    val uiState: StateFlow<PartneredUiState> = _uiState.asStateFlow()

    /** Opens (or creates) the direct conversation with [peerUserId]; not while opening or once known. */
    fun open(peerUserId: String) {
        val state = _uiState.value
        if (state.opening || state.conversationId != null) return
        _uiState.update { PartneredUiState(opening = true, failed = false, conversationId = it.conversationId) }
        viewModelScope.launch {
            when (val result = conversations.ensureDirect(peerUserId)) {
                is AppResult.Success -> _uiState.update {
                    it.copy(opening = false, conversationId = result.value.conversationId)
                }
                is AppResult.Failure -> _uiState.update { it.copy(opening = false, failed = true) }
            }
        }
    }
}
