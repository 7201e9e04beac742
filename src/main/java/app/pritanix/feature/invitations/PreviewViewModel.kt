/*
 * Drives the invitation preview screen. load fetches a preview for a token and also records
 * whether any cached relationship is of partner type. confirmAccept accepts that same token, then
 * refreshes relationships and conversations. conversationIdFor turns an accepted invitation into a
 * conversation id. All results go through one state flow that the screen observes, and load must
 * run first, since confirmAccept does nothing without a stored token.
 */
package app.pritanix.feature.invitations

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.invitation.AcceptedInvitation
import app.pritanix.domain.invitation.RelationshipType
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
internal class PreviewViewModel @Inject constructor(
    private val invitationRepository: InvitationRepositoryImpl,
    private val conversationRepository: ConversationRepository
) : ViewModel() {

    internal val _uiState = MutableStateFlow(PreviewUiState())
    val uiState: StateFlow<PreviewUiState> = _uiState.asStateFlow()

    /**
     * Set by load and read by confirmAccept; it stays null until the first load.
     */
    private var token: String? = null

    fun load(token: String) {
        // Returns early only once a preview has arrived for this token, so calling again after a
        // failure fetches again.
        if (this.token == token && _uiState.value.preview != null) return
        this.token = token
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // A failure reading cached relationships counts as none, so hasPartner becomes false
            // and the preview fetch still runs.
            val relationships = runCatching { invitationRepository.cachedRelationships() }.getOrNull()
            val hasPartner = relationships.orEmpty()
                .any { it.type == RelationshipType.PARTNER }
            _uiState.update { it.copy(hasPartner = hasPartner) }
            when (val result = invitationRepository.fetchPreview(token)) {
                is AppResult.Success -> _uiState.update { it.copy(loading = false, preview = result.value) }
                is AppResult.Failure -> _uiState.update { it.copy(loading = false, error = result.error) }
            }
        }
    }

    /** Accepts the loaded invitation. */
    fun confirmAccept() {
        val t = token ?: return
        _uiState.update { it.copy(accepting = true, error = null) }
        viewModelScope.launch {
            when (val result = invitationRepository.accept(t)) {
                is AppResult.Success -> {
                    // The accepted result is published before the refresh calls, so the screen
                    // does not wait for them, and their results are ignored.
                    _uiState.update { it.copy(accepting = false, accepted = result.value) }
                    // Best-effort: refresh relationships + conversations.
                    invitationRepository.relationships()
                    conversationRepository.conversations()
                }
                is AppResult.Failure -> _uiState.update { it.copy(accepting = false, error = result.error) }
            }
        }
    }

    /** Resolve the connected conversation after an accept. */
    suspend fun conversationIdFor(invitation: AcceptedInvitation): String? {
        // An id on the invitation wins; otherwise a direct conversation with the peer is ensured,
        // and a failure gives null.
        invitation.conversationId?.let { return it }
        val inviterUserId = invitation.peerUserId
        val result = conversationRepository.ensureDirect(inviterUserId)
        return if (result is AppResult.Success) result.value.conversationId else null
    }
}
