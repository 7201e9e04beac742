package app.pritanix.feature.invitations

import androidx.lifecycle.ViewModel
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

class JoinPreviewViewModel(
    private val groups: GroupRepositoryImpl,
    private val conversations: ConversationRepository,
    private val media: MediaRepository,
) : ViewModel() {
    /**
     * Code of the latest load. Avatar results for any other code are dropped.
     */
    private var current: String? = null
    private val _uiState = MutableStateFlow(JoinPreviewUiState())
    val uiState: StateFlow<JoinPreviewUiState> = _uiState.asStateFlow()

    fun load(code: String) {
        current = code
        // The previous preview stays in place until this load succeeds.
        _uiState.update { it.copy(loading = true, problem = null) }
        viewModelScope.launch {
            val router = groups.router
            val result = router.run(
                offline = { GroupInvitation.previewRequest(router, code) },
                network = { GroupInvitation.preview(it, code) },
            )
            when (result) {
                is AppResult.Success -> {
                    val preview = result.value
                    _uiState.update { it.copy(loading = false, preview = preview) }
                    preview.avatarMediaId?.let { loadAvatar(code, it) }
                }
                is AppResult.Failure -> {
                    // A network failure becomes OFFLINE only when no network is available at all.
                    // An invalid invitation leaves problem null, so blockedBy relies on the
                    // preview alone.
                    val problem = when (val error = result.error) {
                        is DomainError.Network ->
                            if (!router.networkAvailable()) JoinProblem.OFFLINE else JoinProblem.UNREACHABLE
                        is DomainError.Group -> if (error.reason == GroupErrorReason.INVITATION_INVALID)
                            null else JoinProblem.UNKNOWN
                        else -> JoinProblem.UNKNOWN
                    }
                    _uiState.update { it.copy(loading = false, problem = problem) }
                }
            }
        }
    }

    private suspend fun loadAvatar(code: String, mediaId: String) {
        // The cached copy is tried first. The download runs on the io dispatcher only on a miss or
        // failed lookup.
        val cached = (media as MediaRepositoryImpl).cachedCopy(mediaId)
        val path = (cached as? AppResult.Success)?.value
            ?: run {
                val impl = media as MediaRepositoryImpl
                when (val fetched = withContext(impl.io) { impl.downloadForInvitation(mediaId, code) }) {
                    is AppResult.Success -> fetched.value
                    else -> null
                }
            }
        // A failed fetch leaves avatarPath unchanged.
        if (code != current || path == null) return
        _uiState.update { it.copy(avatarPath = path) }
    }
}
