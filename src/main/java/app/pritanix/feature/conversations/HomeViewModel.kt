package app.pritanix.feature.conversations

import app.pritanix.domain.comment.Comment
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.data.preferences.homeLayoutStore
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
import app.pritanix.domain.comment.ComposeResult
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.conversation.LatestNote
import app.pritanix.domain.conversation.Streak
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.friend.FriendRequestDirection
import app.pritanix.domain.friend.FriendRequestStatus
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.home.HomeGridStyle
import app.pritanix.domain.home.HomeLayoutChoices
import app.pritanix.domain.home.TilePin
import app.pritanix.domain.home.TileSize
import app.pritanix.domain.home.TileSpot
import app.pritanix.domain.home.packHome
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.note.LiveNotes
import app.pritanix.domain.note.NoteRepository
import app.pritanix.feature.widget.DoodleWidgetReceiver
import app.pritanix.feature.widget.WidgetPinnedReceiver
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * View model for the home tile grid.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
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
    @ApplicationContext private val widgetPinning: Context,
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

    /** Serializes [noticeNewConversations] so the known-conversation set isn't written concurrently. */
    private val noticing = Mutex()

    /** Bounds how many tile pictures download at once. */
    private val previewDownloads = Semaphore(3)

    init {
        if (comments != null) {
            // Top-level comments and replies are watched separately. Each change asks for a
            // refresh, and refreshPictures coalesces the requests.
            viewModelScope.launch { comments.firstPartyCommentChangesOnOurNotes(topLevel = true).collect { refreshPictures() } }
            viewModelScope.launch { comments.firstPartyCommentChangesOnOurNotes(topLevel = false).collect { refreshPictures() } }
            // The tiles' comment cues follow the stored summaries and read marks.
            viewModelScope.launch { comments.observeSummaries().collect { s -> _uiState.update { it.copy(commentSummaries = s) } } }
            viewModelScope.launch { comments.observeReadState().collect { r -> _uiState.update { it.copy(commentReadAt = r) } } }
        }
        if (identityRepository != null) {
            viewModelScope.launch {
                selfDeviceId = identityRepository.getDeviceId()
                val userId = identityRepository.getLocalIdentity()?.userId
                _uiState.update { it.copy(selfUserId = userId) }
            }
        }
        viewModelScope.launch {
            homeLayout.choices.collect { choices -> _uiState.update { it.copy(layout = choices, layoutLoaded = true) } }
        }
        // Keep the grid in step with the friend conversations, noticing ones that are new.
        viewModelScope.launch {
            conversationRepository.observeFriendConversations().collect { list ->
                _uiState.update { it.copy(conversations = list, conversationsLoaded = true) }
                // Each latest note's picture is fetched once, a few at a time.
                list.mapNotNull { it.latestNote }
                    .filter { previewKey(it) !in _uiState.value.previews }
                    .forEach { note -> launch { refreshPreview(previewDownloads, note) } }
                // The first emission seeds the known set, so conversations that already exist are
                // never offered as widgets.
                noticeNewConversations(list, true)
            }
        }
        // The grid shows what is cached at once; the list is fetched from the server on opening.
        viewModelScope.launch { runCatching { conversationRepository.syncConversations() } }
        // This runs on every state emission but does nothing unless a partner slot is set and a
        // partner tile exists.
        viewModelScope.launch { uiState.collect { adoptPartnerSlot(it) } }
        viewModelScope.launch { refreshAttention() }
        viewModelScope.launch { runCatching { drafts.registerOrphanedDrawings() } }
        viewModelScope.launch { liveNotes.ended.collect { refreshPictures() } }
        viewModelScope.launch { liveNotes.drawing.collect { drawing -> _uiState.update { it.copy(drawing = drawing) } } }
        viewModelScope.launch {
            attentionRepository.pendingPartnerProposal.collect { pending -> _uiState.update { it.copy(hasPartnerProposal = pending) } }
        }
        viewModelScope.launch {
            attentionRepository.pendingFriendRequest.collect { pending -> _uiState.update { it.copy(hasFriendRequest = pending) } }
        }
        viewModelScope.launch { refreshPartner() }
        if (newNotes != null) {
            viewModelScope.launch { newNotes.attempts.collect { refreshPictures() } }
        }
        if (draftPreviews != null) {
            viewModelScope.launch { draftPreviews.updates.collect { refreshPictures() } }
        }
        // Health check failures are ignored.
        viewModelScope.launch { runCatching { healthRepository.check() } }
        // Count the resources this install tracks, unless a check is already running.
        if (!_uiState.value.checking) {
            // The error and any earlier count are cleared while the lookup runs.
            _uiState.update { it.copy(checking = true, storageError = null, trackedResources = null) }
            viewModelScope.launch {
                // A failed lookup leaves the count unknown.
                val tracked = runCatching {
                    withContext(localStorageRepository.io) { localStorageRepository.syncStateDao.count() }
                }.getOrNull()
                _uiState.update { it.copy(checking = false, trackedResources = tracked) }
            }
        }
    }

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
        val packed = packHome(ArrayList(order), sizes, emptyMap(), emptyMap(), "", layout.grid.rows)
        val placement = packed.firstOrNull { it.id == partnerId }
        // An existing pin for the partner is never overwritten.
        if (placement != null && !layout.pins.containsKey(partnerId)) {
            homeLayout.setPin(partnerId, TilePin(placement.page, placement.column, placement.row, 0L))
        }
        // The slot is cleared even when no pin was written, so this runs once. The resulting
        // layout emission comes back with a null slot and returns early.
        homeLayout.edit { it.remove(HomeLayoutStore.KEY_PARTNER) }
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
                conversationError = null
            )
        }
        viewModelScope.launch {
            val result = change()
            _uiState.update { state ->
                state.copy(
                    // Any failure other than Offline shows the remove message.
                    conversationError = (result as? AppResult.Failure)?.error?.let { error ->
                        UiText.Res(if (error is DomainError.Offline) R.string.home_error_offline else R.string.home_error_remove)
                    },
                    conversations = if (remove && result is AppResult.Failure) before else state.conversations,
                    removingConversation = null,
                )
            }
            // Reload only after a success; a failed reload is ignored. The fresh list is ordered by
            // the partner before it is shown.
            if (result is AppResult.Success) {
                val refreshed = conversationRepository.conversations()
                if (refreshed is AppResult.Success) {
                    _uiState.update { it.copy(conversations = refreshed.value.orderedBy(it.partnerUserId)) }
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
                    homeLayout.context.homeLayoutStore.edit { it[HomeLayoutStore.KEY_KNOWN] = ids }
                }
                return
            }
            // If nothing is new, the stored set is left untouched.
            if (known.containsAll(ids)) return
            // This is a union, so ids that have dropped out of the list stay known.
            val updated = known + ids
            // The set is saved before the pinning check, so when the launcher can't pin, new
            // conversations are still marked known and are never offered later.
            homeLayout.context.homeLayoutStore.edit { it[HomeLayoutStore.KEY_KNOWN] = updated }
            if (AppWidgetManager.getInstance(widgetPinning).isRequestPinAppWidgetSupported) {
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
        when (val requests = friendRepository.fetchFriendRequests()) {
            is AppResult.Success -> {
                val incoming = requests.value.any {
                    it.direction == FriendRequestDirection.INCOMING && it.status == FriendRequestStatus.PENDING
                }
                attentionRepository.preferences.setPendingFriendRequest(incoming)
            }
            is AppResult.Failure -> Unit
        }
        when (val proposals = partnerRepository.fetchProposals()) {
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

    /** The comments on a note, oldest first, as this phone holds them; none without a comment store. */
    fun thread(noteId: String): Flow<List<Comment>> = comments?.observe(noteId) ?: flowOf(emptyList())

    /** Sends a comment on a note; returns whether it was sent. */
    suspend fun sendComment(noteId: String, text: String): Boolean {
        // The identity loads asynchronously in init. Until both ids are set, and whenever comments
        // is null, this returns false without sending.
        val selfUserId = _uiState.value.selfUserId ?: return false
        val selfDeviceId = selfDeviceId ?: return false
        // The reply is queued for the outbox; it belongs to no live room.
        val result = comments?.compose(noteId, text, selfUserId, selfDeviceId, "", true)
        // When comments is null, the result is null and counts as not sent.
        val sent = result is ComposeResult.Sent
        if (sent) {
            feedback.play(Cue.COMMENT_SENT)
        }
        return sent
    }

    // Direct conversations with the partner come first.
    private fun List<Conversation>.orderedBy(partnerUserId: String?): List<Conversation> =
        sortedWith(
            compareByDescending { conversation ->
                partnerUserId != null &&
                    !conversation.inaccessible &&
                    conversation.type == ConversationType.DIRECT &&
                    conversation.members.any { it.userId == partnerUserId }
            },
        )

    // The partner comes first among group members.
    private fun List<GroupMember>.partnerFirst(partnerUserId: String?): List<GroupMember> =
        sortedWith(compareByDescending { it.userId == partnerUserId })

    /** Pins a tile at [page], [column], [row], swapping it with a same-sized tile it lands on. */
    suspend fun pinTile(conversationId: String, column: Int, row: Int, page: Int) {
        val pinnedAt = System.currentTimeMillis()
        val state = _uiState.value
        val target = state.settlement.placements.firstOrNull { it.id == conversationId }
        val swap = target?.let { placed ->
            val columns = placed.size.columns
            val rows = placed.size.rows
            // The home grid is two columns wide.
            val targetColumn = column.coerceIn(0, 2 - columns)
            // Clamps so the tile fits vertically, e.g. a 2-row tile on a 4-row grid starts at
            // row 2 at most.
            val targetRow = row.coerceIn(0, _uiState.value.layout.grid.rows - rows)
            // A swap happens only when exactly one other tile on the same page overlaps the
            // clamped target area and has the same size; otherwise the tile is just pinned.
            state.settlement.placements
                .filter { occupant ->
                    occupant.id != placed.id &&
                        occupant.page == page &&
                        occupant.column < targetColumn + columns &&
                        occupant.column + occupant.size.columns > targetColumn &&
                        occupant.row < targetRow + rows && occupant.row + occupant.size.rows > targetRow
                }
                .singleOrNull()
                ?.takeIf { it.size == placed.size }
        }
        val layout = state.layout
        val pin = TilePin(page, column, row, pinnedAt)
        if (target != null && swap != null) {
            val swappedColumn = column.coerceIn(0, 2 - target.size.columns)
            val pins = buildMap {
                put(conversationId, pin)
                // An occupant that was not pinned only gets a spot, not a pin.
                if (layout.pins.containsKey(swap.id)) {
                    // The swapped tile's pin is one millisecond older than the moved tile's,
                    // so the two pins never share a timestamp.
                    put(swap.id, TilePin(target.page, target.column, target.row, pinnedAt - 1L))
                }
            }
            val spots = layout.spots + (swap.id to TileSpot(target.page, target.column, target.row)) +
                (conversationId to TileSpot(page, swappedColumn, row))
            // Pins and spots for both tiles are written in one edit.
            homeLayout.edit { preferences ->
                val keys = HomeLayoutStore.keysOf(preferences)
                val current = HomeLayoutStore.decodePins(preferences[keys.pins])
                preferences[keys.pins] = HomeLayoutStore.encodePins(current + pins)
                preferences[keys.spots] = HomeLayoutStore.encodeSpots(spots)
            }
        } else {
            homeLayout.setPin(conversationId, pin)
        }
    }

    private suspend fun refreshPreview(downloads: Semaphore, note: LatestNote) {
        // The semaphore limits how many preview downloads run at once.
        downloads.withPermit {
            // A non-success result leaves the previews unchanged; the permit is still released.
            val preview = (noteRepository.composite(note.noteId, note.revisionId) as? AppResult.Success)?.value
                ?: return@withPermit
            _uiState.update { it.copy(previews = it.previews + (previewKey(note) to preview)) }
        }
    }

    /** Saves a resized layout: the chosen sizes, pins, spots and automatic sizes of the live grid. */
    suspend fun persistLayout(choices: HomeLayoutChoices, conversationId: String, size: TileSize) {
        homeLayout.edit { preferences ->
            val keys = HomeLayoutStore.keysOf(preferences)
            preferences[keys.sizes] = HomeLayoutStore.encodeSizes(choices.sizes + (conversationId to size))
            preferences[keys.pins] = HomeLayoutStore.encodePins(choices.pins)
            preferences[keys.spots] = HomeLayoutStore.encodeSpots(choices.spots)
            preferences[keys.autoSizes] = HomeLayoutStore.encodeSizes(choices.autoSizes)
        }
    }

    /**
     * Takes the partner from the cached relationships: the first PARTNER one. The home shows the
     * no-contacts state only when there are no relationships at all. A failed read changes nothing.
     */
    suspend fun refreshPartner() {
        val relationships = runCatching { invitationRepository.cachedRelationships() }.getOrNull() ?: return
        val partner = relationships.firstOrNull { it.type == RelationshipType.PARTNER }
        _uiState.update {
            it.copy(
                conversations = it.conversations.orderedBy(partner?.peerUserId),
                partnerUserId = partner?.peerUserId,
                hasNoContacts = relationships.isEmpty(),
            )
        }
    }

    /** Opens the streak-repair prompt for a tile whose streak has lapsed, then loads the repairs left. */
    fun openStreak(tile: HomeTile) {
        val streak = tile.conversation.streak as? Streak.Lapsed ?: return
        _uiState.update {
            it.copy(streakRepair = StreakRepairPrompt(tile.conversation.conversationId, tile.conversation.title, streak.days, false, null, false, false))
        }
        viewModelScope.launch {
            when (val result = conversationRepository.streakRepairsLeft()) {
                // If the prompt was closed meanwhile it stays closed and the count is dropped.
                is AppResult.Success -> _uiState.update {
                    it.copy(streakRepair = it.streakRepair?.copy(loaded = true, repairsLeft = result.value))
                }
                // Only Offline gets the offline message; every other failure the remove message.
                is AppResult.Failure -> _uiState.update {
                    it.copy(
                        conversationError = UiText.Res(
                            if (result.error is DomainError.Offline) R.string.home_error_offline else R.string.home_error_remove,
                        ),
                    )
                }
            }
        }
    }

    /** Repairs the streak the prompt shows; the prompt closes on success and reports a failure. */
    fun repairStreak() {
        val prompt = _uiState.value.streakRepair ?: return
        if (prompt.busy) return
        _uiState.update { it.copy(streakRepair = prompt.copy(busy = true, failed = false)) }
        viewModelScope.launch {
            when (conversationRepository.repairStreak(prompt.conversationId)) {
                is AppResult.Success -> {
                    feedback.play(Cue.STREAK_REPAIRED)
                    _uiState.update { it.copy(streakRepair = null) }
                    when (val refreshed = conversationRepository.conversations()) {
                        is AppResult.Success -> _uiState.update { it.copy(conversations = refreshed.value.orderedBy(it.partnerUserId)) }
                        is AppResult.Failure -> Unit
                    }
                }
                is AppResult.Failure -> _uiState.update { it.copy(streakRepair = it.streakRepair?.copy(busy = false, failed = true)) }
            }
        }
    }

    /**
     * Asks the launcher to pin a widget for the offered conversation. The offer is cleared first,
     * so the prompt goes away whether or not the launcher accepts.
     */
    fun acceptWidgetOffer() {
        val offer = _uiState.value.widgetOffer ?: return
        _uiState.update { it.copy(widgetOffer = null) }
        val conversationId = offer.conversationId
        val intent = Intent(widgetPinning, WidgetPinnedReceiver::class.java)
            .putExtra("app.pritanix.widget.CONVERSATION", conversationId)
        // One PendingIntent per conversation; mutable so the system can add the new widget id.
        val callback = PendingIntent.getBroadcast(
            widgetPinning,
            conversationId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
        AppWidgetManager.getInstance(widgetPinning)
            .requestPinAppWidget(ComponentName(widgetPinning, DoodleWidgetReceiver::class.java), null, callback)
    }

    fun dismissWidgetOffer() {
        _uiState.update { it.copy(widgetOffer = null) }
    }

    /** The cue played when a swipe reaches its end. */
    fun swipeReached() {
        feedback.play(Cue.SWIPE_REACHED)
    }

    fun unpin(conversationId: String) {
        viewModelScope.launch { homeLayout.setPin(conversationId, null) }
    }

    /**
     * Takes a tile off home: a conversation no longer available is forgotten, a group is left and
     * a direct chat deleted. The tile goes at once and comes back if the change fails.
     */
    fun removeTile(tile: HomeTile) {
        val conversation = tile.conversation
        val id = conversation.conversationId
        changeConversation(id, remove = true) {
            when {
                conversation.inaccessible -> {
                    conversationRepository.forgetCached(id)
                    AppResult.Success(Unit)
                }
                conversation.isGroup -> groupRepository.leave(id)
                // The server names a direct chat by its other member.
                else -> conversationRepository.deleteEmptyDirectConversation(
                    conversation.members.firstOrNull { it.userId != _uiState.value.selfUserId }?.userId ?: id,
                )
            }
        }
    }
}
