package app.pritanix.feature.conversations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.MutedConversationsStore
import app.pritanix.data.preferences.mutedStore
import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.PartnerRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.core.ui.UiText
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.staging.R
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.media.peerAvatarPath
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the state of a conversation's menu sheet.
 */
@HiltViewModel
class ConversationMenuViewModel @Inject constructor(
    private val conversations: ConversationRepository,
    private val identity: IdentityRepository,
    private val invitations: InvitationRepositoryImpl,
    private val partners: PartnerRepositoryImpl,
    private val groups: GroupRepositoryImpl,
    private val mutedConversations: MutedConversationsStore,
    private val media: MediaRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ConversationMenuUiState())
    val uiState: StateFlow<ConversationMenuUiState> = _uiState.asStateFlow()

    private var conversationId: String = ""

    private var mutedJob: Job? = null

    /** Loads the menu for a conversation and follows its muted state. */
    fun load(conversationId: String) {
        // Opening the menu again only refreshes it, so the muted set is followed once.
        if (this.conversationId == conversationId) return refreshSocial()
        // The id must be stored before refreshSocial, which returns early on a blank id.
        this.conversationId = conversationId
        viewModelScope.launch {
            // The conversation and its peer come from the cache: the peer is the other member of a
            // direct conversation.
            val selfId = identity.getLocalIdentity()?.userId
            val conversation = (conversations.cachedConversations() as? AppResult.Success)?.value
                ?.firstOrNull { it.conversationId == conversationId }
            val peer = conversation?.takeIf { !it.isGroup }?.members?.firstOrNull { it.userId != selfId }
            // A menu for a conversation that is no longer loaded publishes nothing.
            if (this@ConversationMenuViewModel.conversationId != conversationId) return@launch
            _uiState.update {
                it.copy(conversation = conversation, currentUserId = selfId, peerUserId = peer?.userId, peerName = peer?.displayName)
            }
            refreshSocial()
        }
        mutedJob?.cancel()
        mutedJob = viewModelScope.launch {
            // This collection lasts until another conversation is loaded, so the muted flag tracks
            // every later change to the stored set.
            mutedConversations.context.mutedStore.data.map { it[MutedConversationsStore.KEY_MUTED] ?: emptySet() }.collect { mutedIds ->
                _uiState.update { it.copy(muted = conversationId in mutedIds) }
            }
        }
    }

    /** Mutes or unmutes the conversation; the muted flag follows the stored set. */
    fun toggleMute() {
        val mute = !_uiState.value.muted
        viewModelScope.launch {
            // Written the way the store's other writers write it: the id joins or leaves the set.
            mutedConversations.context.mutedStore.edit { prefs ->
                val ids = prefs[MutedConversationsStore.KEY_MUTED] ?: emptySet()
                prefs[MutedConversationsStore.KEY_MUTED] = if (mute) ids + conversationId else ids - conversationId
            }
        }
    }

    /** Asks the peer to become partners. */
    fun proposePartner() {
        act({ peerUserId -> partners.propose(peerUserId) }) {
            _uiState.update { it.copy(proposalSent = true) }
            refreshSocial()
        }
    }

    fun askLeave() {
        _uiState.update { it.copy(confirmingLeave = true) }
    }

    fun cancelLeave() {
        _uiState.update { it.copy(confirmingLeave = false) }
    }

    fun acceptPartner(peerUserId: String) {
        viewModelScope.launch {
            val result = partners.accept(peerUserId)
            if (result is AppResult.Failure) {
                _uiState.update { it.copy(error = menuErrorText(result.error)) }
            }
            // This refresh runs whether the accept succeeded or failed, unlike [act], which runs
            // its follow-up only on success.
            refreshSocial()
        }
    }

    fun declinePartner() {
        act({ peerUserId -> partners.decline(peerUserId) }) { refreshSocial() }
    }

    fun removeFriend() {
        act({ peerUserId -> invitations.removeFriend(peerUserId) }) { close() }
    }

    fun confirmBreakUp() {
        act({ peerUserId -> partners.breakUp(peerUserId) }) {
            _uiState.update { it.copy(partnershipRemoved = true) }
            refreshSocial()
        }
    }

    fun leaveGroup() {
        viewModelScope.launch {
            // Any earlier error is cleared so it does not stay visible while the leave is pending.
            _uiState.update { it.copy(leaving = true, error = null) }
            when (val result = groups.leave(conversationId)) {
                is AppResult.Success -> {
                    close()
                }

                is AppResult.Failure -> {
                    _uiState.update { it.copy(leaving = false, error = menuErrorText(result.error)) }
                }
            }
        }
    }

    /** Hides the partnership-removed notice after a short dwell. */
    fun clearPartnershipRemovedLater() {
        viewModelScope.launch {
            delay(2_500L)
            _uiState.update { it.copy(partnershipRemoved = false) }
        }
    }

    /** Resolves the peer's avatar path and stores it in the state. */
    suspend fun loadAvatar(peerUserId: String) {
        val avatar = peerAvatarPath(identity, media, peerUserId)
        if (avatar != null) _uiState.update { it.copy(avatarPath = avatar) }
    }

    /** Fetches and applies the social resources the menu displays. */
    fun refreshSocial() {
        // Until [load] stores a non-blank id, this returns without fetching anything.
        if (conversationId.isBlank()) return
        viewModelScope.launch {
            val result = invitations.relationships()
            if (result is AppResult.Success) applyRelationships(result.value)
            // The avatar is still loaded when the relationship fetch fails, using whatever peer
            // the state already holds.
            _uiState.value.peerUserId?.let { loadAvatar(it) }
        }
    }

    /**
     * Picks the relationship with this conversation's peer and records whether
     * any of the relationships is a partnership.
     */
    fun applyRelationships(list: List<Relationship>) {
        // The peer is read from the state inside the update. hasPartner looks at every
        // relationship, not only this peer's.
        _uiState.update { state ->
            state.copy(
                relationship = list.firstOrNull { it.peerUserId == state.peerUserId },
                userHasPartner = list.any { it.type == RelationshipType.PARTNER },
            )
        }
    }

    /** Dismisses the menu and refreshes the conversation list; a failed refresh is ignored. */
    fun close() {
        _uiState.update { it.copy(leaving = false, confirmingLeave = false, closed = true) }
        viewModelScope.launch {
            // The refreshed list is discarded. A thrown failure is caught here rather than
            // reaching the scope.
            runCatching { conversations.conversations() }
        }
    }

    /** Runs an action against the conversation's peer, then [after] if it succeeded. */
    fun act(block: suspend (String) -> AppResult<*>, after: suspend () -> Unit) {
        // With no known peer this returns at once: neither the action nor [after] runs, and no
        // error is shown.
        val peerUserId = _uiState.value.peerUserId ?: return
        viewModelScope.launch {
            when (val result = block(peerUserId)) {
                is AppResult.Success -> after()
                is AppResult.Failure -> _uiState.update { it.copy(error = menuErrorText(result.error)) }
            }
        }
    }
}

/** The message for a failed menu action: the offline message, or a general one. */
internal fun menuErrorText(error: DomainError): UiText =
    UiText.Res(if (error is DomainError.Offline) R.string.home_error_offline else R.string.account_error_generic)
