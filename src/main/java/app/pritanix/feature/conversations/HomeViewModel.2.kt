package app.pritanix.feature.conversations

import android.appwidget.AppWidgetManager
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.internal.NavContext
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.data.preferences.homeLayoutStore
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.repository.AttentionRepositoryImpl
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.DraftPreviewRepositoryImpl
import app.pritanix.data.repository.DrawingDraftRepositoryImpl
import app.pritanix.data.repository.FriendRepositoryImpl
import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.HealthRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.LocalStorageRepositoryImpl
import app.pritanix.data.repository.NewNotePosterImpl
import app.pritanix.data.repository.PartnerRepositoryImpl
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.comment.ComposeResult
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.friend.FriendRequestDirection
import app.pritanix.domain.friend.FriendRequestStatus
import app.pritanix.domain.home.HomeGridStyle
import app.pritanix.domain.home.HomeLayoutChoices
import app.pritanix.domain.home.TilePin
import app.pritanix.domain.home.TileSize
import app.pritanix.domain.home.packHome
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.note.LiveNotes
import app.pritanix.domain.note.NoteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * View model for the home tile grid.
 */
class HomeViewModel(
    private val healthRepository: HealthRepositoryImpl,
    private val localStorageRepository: LocalStorageRepositoryImpl,
    private val conversationRepository: ConversationRepository,
    private val groupRepository: GroupRepositoryImpl,
    private val friendRepository: FriendRepositoryImpl,
    private val partnerRepository: PartnerRepositoryImpl,
    private val attentionRepository: AttentionRepositoryImpl,
    private val invitationRepository: InvitationRepositoryImpl,
    private val noteRepository: NoteRepository,
    private val drafts: DrawingDraftRepositoryImpl,
    private val homeLayout: HomeLayoutStore,
    private val liveNotes: LiveNotes,
    private val comments: CommentRepositoryImpl? = null,
    identityRepository: IdentityRepository? = null,
    private val usage: UsageRecorderImpl,
    private val widgetPinning: NavContext,
    private val feedback: Feedback,
    private val newNotes: NewNotePosterImpl? = null,
    private val draftPreviews: DraftPreviewRepositoryImpl? = null
) : ViewModel() {

    /** Set when a pictures refresh is requested while one is already running. */
    private var picturesAgain = false

    private var picturesJob: Job? = null

    /**
     * This install's device id, used as the author device when sending a comment.
     */
    private var selfDeviceId: String? = null

    private val _uiState = MutableStateFlow(
        HomeUiState(
            null, false, emptyList(), false, null, null, null, null, null,
            false, false, false, null, null,
            emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap(),
            null,
            HomeLayoutChoices(emptyMap(), emptyMap(), null, emptyMap(), emptyMap(), emptySet(), HomeGridStyle.DRAWINGS),
            false, null
        )
    )
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        if (comments != null) {
            // Top-level comments and replies are watched separately. Each change asks for a
            // refresh, and refreshPictures coalesces the requests.
            viewModelScope.launch { comments.firstPartyCommentChangesOnOurNotes(topLevel = true).collect { refreshPictures() } }
            viewModelScope.launch { comments.firstPartyCommentChangesOnOurNotes(topLevel = false).collect { refreshPictures() } }
        }
        if (identityRepository != null) {
            viewModelScope.launch {
                selfDeviceId = identityRepository.getDeviceId()
                val userId = identityRepository.getLocalIdentity()?.userId
                _uiState.update { it.copy(selfUserId = userId) }
            }
        }
        viewModelScope.launch {
            homeLayout.choices.collect { choices -> _uiState.update { it.copy(layout = choices) } }
        }
        // Keep the grid in step with the friend conversations, noticing ones that are new.
        viewModelScope.launch {
            conversationRepository.observeFriendConversations().collect { list ->
                _uiState.update { it.copy(conversations = list) }
                // The first emission seeds the known set, so conversations that already exist are
                // never offered as widgets.
                noticeNewConversations(list, true)
            }
        }
        // This runs on every state emission but does nothing unless a partner slot is set and a
        // partner tile exists.
        viewModelScope.launch { uiState.collect { adoptPartnerSlot(it) } }
        viewModelScope.launch { refreshAttention() }
        viewModelScope.launch { runCatching { drafts.registerOrphanedDrawings() } }
        viewModelScope.launch { liveNotes.changes.collect { refreshPictures() } }
        viewModelScope.launch {
            invitationRepository.observePending().collect { pending ->
                _uiState.update { it.copy(pendingInvitations = pending) }
            }
        }
        if (newNotes != null) {
            viewModelScope.launch { newNotes.posted.collect { refreshPictures() } }
        }
        if (draftPreviews != null) {
            viewModelScope.launch { draftPreviews.changes.collect { refreshPictures() } }
        }
        // Health check failures are ignored.
        viewModelScope.launch { runCatching { healthRepository.check() } }
        // Check whether this install is linked to a chat, unless a check is already running.
        if (!_uiState.value.checking) {
            // The error and any earlier linked chat are cleared while the lookup runs.
            _uiState.update { it.copy(checking = true, error = null, linkedChatId = null) }
            viewModelScope.launch {
                // A failed lookup is treated the same as not linked.
                val linkedChatId = runCatching { localStorageRepository.linkedChatId() }.getOrNull()
                _uiState.update { it.copy(checking = false, linkedChatId = linkedChatId) }
            }
        }
    }

    /** Serializes [noticeNewConversations] so the known-conversation set isn't written concurrently. */
    private val noticing = Mutex()

    /** Orders [conversations] with [conversationId] first. */
    private fun orderedBy(conversationId: String, conversations: List<Conversation>): List<Conversation> =
        conversations.sortedWith(
            compareByDescending<Conversation> { it.conversationId == conversationId }
                .thenByDescending { it.updatedAt }
                .thenBy { it.title }
        )

    /**
     * Pins the partner's tile where the layout's partner slot asks for it (unless it already has a
     * pin), then clears the slot.
     */
    private suspend fun adoptPartnerSlot(state: HomeUiState) {
        val layout = state.layout
        val partnerSlot = layout.partnerSlot ?: return
        val tiles = state.tiles
        val partnerTile = tiles.firstOrNull { it.isPartner } ?: return
        val partnerId = partnerTile.conversation.conversationId
        var order = tiles.map { it.conversation.conversationId }
        if (partnerId in order) {
            val rest = order.filter { it != partnerId }
            // The slot is clamped to the list of other tiles. With three other tiles, slot 5
            // becomes 3 and the partner goes last, while slot -1 becomes 0 and it goes first.
            val at = partnerSlot.coerceIn(0, rest.size)
            // For example, order [a, P, b, c] with slot 0 becomes [P, a, b, c].
            order = rest.take(at) + partnerId + rest.drop(at)
        }
        val byId = tiles.associateBy { it.conversation.conversationId }
        val sizes = order.mapNotNull { id ->
            byId[id]?.let { tile ->
                val placement = state.settlement.placements.firstOrNull { it.id == tile.conversation.conversationId }
                // A tile with no settled placement is packed as ONE_BY_ONE.
                id to (placement?.size ?: TileSize.ONE_BY_ONE)
            }
        }.toMap()
        // Only the order and sizes are passed, not the existing pins, so the result is where the
        // partner tile would fall by order alone.
        val packed = packHome(order, sizes, emptyMap(), emptyMap(), null, layout.grid.rows)
        val placement = packed.firstOrNull { it.id == partnerId }
        // An existing pin for the partner is never overwritten.
        if (placement != null && !layout.pins.containsKey(partnerId)) {
            homeLayout.setPin(partnerId, TilePin(placement.page, placement.column, placement.row, 0L))
        }
        // The slot is cleared even when no pin was written, so this runs once. The resulting
        // layout emission comes back with a null slot and returns early.
        homeLayout.edit { it.copy(partnerSlot = null) }
    }

    /**
     * Runs [change] for a conversation, optionally dropping it from the grid right away. Ignored
     * while another conversation change is in flight.
     */
    fun changeConversation(conversationId: String, remove: Boolean, change: suspend () -> AppResult<Unit>) {
        // A call made while another change is in flight is dropped, not queued.
        if (_uiState.value.removingConversation != null) return
        // This snapshot is what a failed removal restores.
        val before = _uiState.value.conversations
        _uiState.update { state ->
            state.copy(
                conversations = if (remove) state.conversations.filter { it.conversationId != conversationId } else state.conversations,
                removingConversation = conversationId,
                removeError = null
            )
        }
        viewModelScope.launch {
            val result = change()
            _uiState.update { state ->
                if (remove && result is AppResult.Failure) {
                    state.copy(conversations = before, removingConversation = null)
                } else {
                    state.copy(removingConversation = null)
                }
            }
        }
    }

    fun dismissStreakRepair() {
        _uiState.update { it.copy(streakRepair = null) }
    }

    /**
     * Records the given conversations as known. On the first run with no known set, [seedIfUnknown]
     * stores them without offering anything; afterwards a conversation not seen before (and
     * accessible) is offered as a home-screen widget, when the launcher supports pinning.
     */
    private suspend fun noticeNewConversations(conversations: List<Conversation>, seedIfUnknown: Boolean) {
        // Overlapping emissions could otherwise both read the same known set and both offer a
        // widget.
        noticing.withLock {
            val ids = conversations.mapTo(HashSet()) { it.conversationId }
            val known = homeLayout.knownConversations()
            // On first run with no stored set, nothing is offered. The set is stored only when
            // seedIfUnknown is true.
            if (known == null) {
                if (seedIfUnknown) {
                    homeLayout.context.homeLayoutStore.edit { it[HomeLayoutStore.KNOWN_CONVERSATIONS] = ids }
                }
                return
            }
            // If nothing is new, the stored set is left untouched.
            if (known.containsAll(ids)) return
            // This is a union, so ids that have dropped out of the list stay known.
            val updated = known + ids
            // The set is saved before the pinning check, so when the launcher can't pin, new
            // conversations are still marked known and are never offered later.
            homeLayout.context.homeLayoutStore.edit { it[HomeLayoutStore.KNOWN_CONVERSATIONS] = updated }
            if (AppWidgetManager.getInstance(widgetPinning.context).isRequestPinAppWidgetSupported) {
                // Only the first new, accessible conversation is offered. It is tested against the
                // set as it was before this update.
                val fresh = conversations.firstOrNull { it.conversationId !in known && !it.inaccessible }
                if (fresh != null) {
                    // An offer already showing is never replaced.
                    _uiState.update { if (it.widgetOffer == null) it.copy(widgetOffer = fresh) else it }
                }
            }
        }
    }

    /** Refreshes the attention flags for pending incoming friend requests and partner proposals. */
    suspend fun refreshAttention() {
        // On failure the stored flag keeps its previous value.
        when (val requests = appResultOf(friendRepository.io) { friendRepository.fetchFriendRequests() }) {
            is AppResult.Success -> {
                val incoming = requests.value.any {
                    it.direction == FriendRequestDirection.INCOMING && it.status == FriendRequestStatus.PENDING
                }
                attentionRepository.preferences.context.preferencesStore.edit {
                    it[AppPreferences.PENDING_FRIEND_REQUEST] = incoming
                }
            }
            is AppResult.Failure -> Unit
        }
        when (val proposals = appResultOf(partnerRepository.io) { partnerRepository.fetchProposals() }) {
            is AppResult.Success -> attentionRepository.setPendingPartnerProposal(proposals.value.pendingIncoming().isNotEmpty())
            is AppResult.Failure -> Unit
        }
    }

    /** Refreshes the pictures; a request made while a refresh is running makes it go round again. */
    fun refreshPictures() {
        val job = picturesJob
        // While a refresh is running, a new request only marks that another pass is needed. It
        // never starts a second job.
        if (job != null && job.isActive) {
            picturesAgain = true
            return
        }
        picturesJob = viewModelScope.launch {
            // The flag is cleared before each pass, so a request that arrives during a refresh
            // sets it again and causes exactly one more pass. Several requests during one pass
            // collapse into that single extra pass.
            do {
                picturesAgain = false
                // A failed refresh is swallowed here, so the loop still checks the flag and the
                // job ends normally.
                runCatching { noteRepository.refreshPictures() }
            } while (picturesAgain)
        }
    }

    /** Sends a comment on a note; returns whether it was sent. */
    suspend fun sendComment(noteId: String, text: String): Boolean {
        // The identity loads asynchronously in init. Until both ids are set, and whenever comments
        // is null, this returns false without sending.
        val selfUserId = _uiState.value.selfUserId ?: return false
        val selfDeviceId = selfDeviceId ?: return false
        val result = comments?.let { repository ->
            withContext(repository.io) {
                repository.postComment(text, noteId, selfUserId, selfDeviceId, null)
            }
        }
        // When comments is null, the result is null and counts as not sent.
        val sent = result is ComposeResult.Sent
        if (sent) {
            feedback.play(Cue.COMMENT_SENT)
        }
        return sent
    }
}
