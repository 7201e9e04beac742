/*
 * Drives the join-preview screen for a group invitation code. load resolves the code into a
 * preview and then fetches its avatar, join accepts the invitation, and both publish through one
 * state flow. The current field holds the last code given to load, so a preview or avatar that
 * arrives for an earlier code is dropped. join needs a preview from load first, and problemOf
 * turns errors into the problems the screen shows.
 */
package app.pritanix.feature.invitations

import androidx.lifecycle.ViewModel
import app.pritanix.data.repository.AcceptGroupInvitation
import app.pritanix.data.repository.ResolveGroupInvitation
import app.pritanix.data.repository.appResultOf
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.MediaRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.media.MediaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
internal class JoinPreviewViewModel @Inject constructor(
    private val groups: GroupRepositoryImpl,
    private val conversations: ConversationRepository,
    private val media: MediaRepository,
) : ViewModel() {
    /**
     * Last code passed to load, checked again after each suspension to spot stale results.
     */
    private var current: String? = null
    internal val _uiState = MutableStateFlow(JoinPreviewUiState())
    val uiState: StateFlow<JoinPreviewUiState> = _uiState.asStateFlow()

    fun load(code: String) {
        current = code
        // Only the problem is cleared, so the old preview stays on screen until the new one
        // arrives.
        _uiState.update { it.copy(loading = true, problem = null) }
        viewModelScope.launch {
            val result = appResultOf(groups.io) { ResolveGroupInvitation(groups, code).resolve() }
            // A later load call changed current, so this result belongs to an older code and is
            // discarded.
            if (code != current) return@launch
            when (result) {
                is AppResult.Success -> {
                    val preview = result.value
                    // avatarPath is cleared so the avatar of an earlier preview does not stay next
                    // to this one.
                    _uiState.update { it.copy(loading = false, preview = preview, avatarPath = null) }
                    // Runs in the same coroutine after loading is already false, so the preview
                    // shows while the avatar is fetched.
                    preview.avatarMediaId?.let { loadAvatar(code, it) }
                }
                is AppResult.Failure -> {
                    val problem = problemOf(result.error)
                    _uiState.update { it.copy(loading = false, problem = problem) }
                }
            }
        }
    }

    /** A refusal of the link, as the screen words it; a missing link is an invalid one. */
    private fun problemOf(error: DomainError): JoinProblem? = when {
        error is DomainError.Offline -> JoinProblem.OFFLINE
        // Only these three service codes and Offline get their own problem; any other error
        // becomes UNKNOWN, which blockedBy ignores.
        error is DomainError.Service && error.code == "INVITATION_EXPIRED" -> JoinProblem.EXPIRED
        error is DomainError.Service && error.code == "INVITATION_NOT_FOUND" -> JoinProblem.INVALID
        error is DomainError.Service && error.code == "GROUP_FULL" -> JoinProblem.FULL
        else -> JoinProblem.UNKNOWN
    }

    /**
     * Joins the group of [code]: a member opens it at once, a blocked link shows its problem, and
     * only one join runs at a time.
     */
    fun join(code: String) {
        // One snapshot is read so that all the checks below see the same state.
        val current = _uiState.value
        val preview = current.preview ?: return
        // A member skips the joining and blockedBy checks and is sent straight to the
        // conversation.
        if (preview.alreadyMember) {
            _uiState.update { it.copy(joinedConversationId = preview.conversationId) }
            return
        }
        // Stops a second tap: a running join, a finished join or a blocking problem all end the
        // call here.
        if (current.joining || current.joinedConversationId != null || current.blockedBy != null) return
        // joining is set before the launch, so the guard above already sees it on the next call.
        _uiState.update { it.copy(problem = null, joining = true) }
        viewModelScope.launch {
            when (val result = appResultOf(groups.io) { AcceptGroupInvitation(groups, code).accept() }) {
                is AppResult.Success -> {
                    // The group list is refreshed before the conversation opens.
                    conversations.conversations()
                    _uiState.update { it.copy(joining = false, joinedConversationId = result.value.conversationId) }
                }
                is AppResult.Failure -> _uiState.update { it.copy(joining = false, problem = problemOf(result.error)) }
            }
        }
    }

    /**
     * Leaves avatarPath unchanged when neither the cache nor the download gives a path.
     */
    private suspend fun loadAvatar(code: String, mediaId: String) {
        // The cached copy is tried first; the download, on a miss, reads it through the link.
        val cached = media.cachedCopy(mediaId)
        val path = (cached as? AppResult.Success)?.value
            ?: run {
                // Assumes the injected MediaRepository is MediaRepositoryImpl; any other
                // implementation throws ClassCastException here.
                val impl = media as MediaRepositoryImpl
                when (val fetched = impl.downloadForInvitation(mediaId, code)) {
                    is AppResult.Success -> fetched.value
                    else -> null
                }
            }
        // Checked after both lookups, so a late avatar for an earlier code is dropped.
        if (code != current || path == null) return
        _uiState.update { it.copy(avatarPath = path) }
    }
}
