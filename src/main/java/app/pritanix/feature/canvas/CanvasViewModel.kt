package app.pritanix.feature.canvas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.core.drawing.TextPainter
import app.pritanix.core.ui.UiText
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.DrawingDraftRepositoryImpl
import app.pritanix.data.repository.NewNotePosterImpl
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.domain.analytics.UsageHistogram
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.comment.CommentRejection
import app.pritanix.domain.comment.ComposeResult
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.drawing.Brushes
import app.pritanix.domain.drawing.ClearedContribution
import app.pritanix.domain.drawing.DraftEdit
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.FillTargetingKt
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.MarkOrder
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.PlacedShape
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.isRestylable
import app.pritanix.domain.drawing.resolvedStyles
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.brush.BrushPreset
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.ToolWheelSelection
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.normalized
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
import app.pritanix.domain.drawing.styles
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.identity.Profile
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.live.LiveCommit
import app.pritanix.domain.live.LiveIdeaRoll
import app.pritanix.domain.live.LiveStrokeOperation
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.StrokeBatcher
import app.pritanix.domain.note.Note
import app.pritanix.domain.outbox.PendingRevision
import app.pritanix.domain.outbox.PendingState
import app.pritanix.domain.note.NoteContent
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.feature.live.LiveCanvasSessionAdapter
import app.pritanix.feature.live.LiveSessionController
import app.pritanix.feature.live.wire.IdeaRollDto
import app.pritanix.core.locale.AppLanguages
import app.pritanix.data.drawing.DrawingIdeasCodec
import app.pritanix.domain.drawing.DrawingIdeas
import app.pritanix.domain.drawing.IdeaAudience
import app.pritanix.domain.drawing.rollReel
import app.pritanix.domain.invitation.RelationshipType
import kotlin.random.Random
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.BreakIterator
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The canvas: one note (or a draft of a new one) being drawn on. It loads the note's content and
 * the saved draft, lays strokes into the draft as they are drawn, undoes, redoes and clears them,
 * saves the draft after each change and posts it, through the outbox onto an existing note or
 * through the new-note poster when the page is new. Through [live] it shares what is drawn with
 * the live session on the note and folds in what the others there draw, post and say.
 */
@HiltViewModel
class CanvasViewModel @Inject constructor(
    internal val noteRepository: NoteRepository,
    internal val outbox: OutboxRepositoryImpl,
    internal val draftRepository: DrawingDraftRepositoryImpl,
    internal val newNotes: NewNotePosterImpl,
    internal val identityRepository: IdentityRepository,
    internal val conversations: ConversationRepository,
    internal val comments: CommentRepositoryImpl,
    internal val feedback: Feedback,
    private val recorder: UsageRecorderImpl,
    entitlements: EntitlementRepositoryImpl,
    liveSessions: LiveSessionController,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(initialState())
    val uiState: StateFlow<CanvasUiState> = _uiState.asStateFlow()

    internal val usage = CanvasUsage(recorder)

    /** The live session of the note in front: strokes, fills, stickers, restyles and comments go through it. */
    internal val live = LiveCanvasSessionAdapter(liveSessions, liveSessions.stickers)

    /** The pictures of the page's image stickers, decoded on this device. */
    internal val pictures = StickerPictures(live.stickers)

    /** Streams the stroke in hand to the live session in batches. */
    internal val batcher = StrokeBatcher()

    /** Photos picked for the page, imported and cropped on this device. */
    @Inject internal lateinit var photoRepository: app.pritanix.data.repository.PhotoRepositoryImpl

    @Inject internal lateinit var revisionCompatibility: app.pritanix.data.repository.RevisionCompatibilityRepositoryImpl
    @Inject internal lateinit var environment: app.pritanix.core.environment.AppEnvironment

    /** The bucket: raster fills and recolours, one tap at a time. */
    internal val fill by lazy {
        BucketFill(_uiState, viewModelScope, live, pictures, revisionCompatibility, environment, usage, { authorUserId }, { authorDeviceId }, ::persist, feedback)
    }
    /** The draft pictures the conversation shows for pages in progress. */
    @Inject internal lateinit var draftPreviews: app.pritanix.data.repository.DraftPreviewRepositoryImpl

    /** Live-note leases; the live note this canvas joined on opening, and the loop that holds it meanwhile. */
    internal val liveNotes = liveSessions.liveNotes
    internal var joinedLiveNoteId: String? = null
    internal var liveHold: Job? = null
    /** Pushed note updates (none without Hilt); a revision offered and declined is not offered again. */
    @Inject @JvmField internal var noteUpdates: app.pritanix.data.push.InMemoryNoteUpdateBus? = null
    internal var declinedRevisionId: String? = null

    /** Devices of the live session; one arriving is sent the marks not yet posted. */
    private var livePeers: Set<String> = emptySet()

    /** The key the draft is saved under: the note id, `draft:<conversation>` or `peer:<user>`. */
    internal var draftKey: String = ""
    internal var authorUserId: String = ""
    internal var authorDeviceId: String = ""

    /** Draft writes and posts take this lock, so they never interleave. */
    internal val draftWrites = Mutex()

    /** Number of the newest scheduled save; an older one finding a newer number writes nothing. */
    internal var latestSave: Long = 0L

    /** Set once the marks were handed to the poster; the draft is no longer written after that. */
    internal var handedOff: Boolean = false

    /** The points of the stroke in hand, empty between gestures. */
    internal val inProgress: MutableList<NormalizedPoint> = ArrayList()

    /** Width of the stroke in hand, fixed when it begins. */
    internal var gestureWidth: Float = 0f

    /** Where the shape being drawn began. */
    private var shapeStart: NormalizedPoint? = null

    /** The page as it was when the stylus button took up the eraser: its tool, colour, width and opacity come back. */
    internal var beforeEraser: CanvasUiState? = null

    /** Whether anything was drawn since the canvas last came to the front (the S Pen's auto-send asks). */
    internal var drewSinceResumed: Boolean = false

    private var loadedKey: String? = null

    /** Queued revisions the person discarded; they leave the queue without being settled. */
    internal val discardedPendingIds: MutableSet<String> = HashSet()

    /** Watches the outbox queue of the open note. */
    internal var queueObservation: Job? = null

    /** Watches the comment thread of the open note. */
    private var commentObservation: Job? = null

    /** Set while a comment is being sent, so a second tap in the same frame sends nothing. */
    internal var commentSending: Boolean = false

    init {
        viewModelScope.launch {
            entitlements.artist.collect { status ->
                val active = status.activeAt(System.currentTimeMillis())
                // On losing Artist, a held image is put down first, and a tool that is not
                // allowed without it falls back to the pen.
                if (!active) {
                    if (_uiState.value.imageTool) putDownImage()
                    _uiState.update { if (ArtistGates.toolAllowed(it.tool, false)) it else withTool(it, Tool.PEN) }
                }
                _uiState.update { it.copy(artist = active) }
            }
        }
        viewModelScope.launch {
            live.remoteStrokes.collect { canvas ->
                _uiState.update { it.copy(remote = canvas, markOrder = it.markOrder.observed(ArrayList(canvas.completedMarks))) }
            }
        }
        viewModelScope.launch { live.sharing.collect { sharing -> _uiState.update { it.copy(sharing = sharing, joinGate = if (sharing) JoinGate.OPEN else it.joinGate) } } }
        viewModelScope.launch { live.connectedPeers.collect(::peersChanged) }
        viewModelScope.launch { live.commits.collect(::onCommittedElsewhere) }
        viewModelScope.launch { live.incomingComments.collect(::landLiveComment) }
        viewModelScope.launch { live.incomingIdeaRolls.collect(::landIdeaRoll) }
        viewModelScope.launch {
            // Once loaded, a wheel item that is no longer offered falls back to the first one.
            _uiState.collect { state ->
                if (state.loaded && state.availableItems.none { it.preferenceId() == state.wheelItem.preferenceId() }) {
                    selectWheelItem(state.availableItems.first())
                }
            }
        }
    }

    /**
     * Opens the canvas under [key] for [noteId] (an existing note), [conversationId] (a new note
     * there) or [peerUserId] (a new note to a friend); once per key.
     */
    fun load(key: String, peerUserId: String?, noteId: String?, conversationId: String?) {
        if (loadedKey == key) return
        loadedKey = key
        draftKey = key
        handedOff = false
        _uiState.update { it.copy(conversationId = conversationId, peerUserId = peerUserId) }
        viewModelScope.launch {
            if (noteId != null) {
                // The phone's cached copy first, else the backend; meanwhile the picture the phone has of it.
                showOpeningPreview(noteId)
                LoadNoteBlock(this@CanvasViewModel, noteId).invoke(this)
                val note = _uiState.value.note ?: return@launch
                noteOpened(note)
                // The note is in front: the live session follows it.
                live.activate(note.conversationId, note.noteId, note.creatorUserId, authorUserId, authorDeviceId)
                observeQueue(noteId)
                observeComments(noteId)
                if (joinedLiveNoteId == noteId) launch { liveNotes.ended.first { it == noteId }; liveNoteEnded(noteId) }
                noteUpdates?.let { launch { followUpdates(it, noteId) } }
                return@launch
            }
            val profile = identity()
            profile?.let {
                authorUserId = it.userId
                authorDeviceId = it.deviceId
            }
            val cachedDraft = (draftRepository.load(key) as? AppResult.Success)?.value
            if (peerUserId != null && conversationId == null) resolvePeerConversation()
            _uiState.update {
                it.copy(loaded = true, draft = cachedDraft ?: it.draft)
            }
        }
    }

    /** The signed-in profile, from the cache first and the backend otherwise; null when neither answers. */
    internal suspend fun identity(): Profile? =
        (identityRepository.cachedProfile() as? AppResult.Success)?.value
            ?: (identityRepository.profile() as? AppResult.Success)?.value

    /**
     * Counts the open of a posted note (not one drawn live), with the whole seconds since its last
     * update when that is known.
     */
    private fun noteOpened(note: Note) {
        if (note.live != null || note.currentSequence <= 0) return
        recorder.count("notes_opened")
        val seconds = (usage.now() - note.updatedAt) / 1000L
        if (note.updatedAt > 0L && seconds >= 0L) recorder.observe(UsageHistogram.OPEN_DELAY_SECONDS, seconds)
    }

    /** Follows the comments of [noteId]; a posted note can be commented on. */
    internal fun observeComments(noteId: String) {
        _uiState.update { it.copy(canComment = true, commentSelfUserId = authorUserId) }
        commentObservation?.cancel()
        commentObservation = viewModelScope.launch {
            // Re-emits whenever the comments or the read marks change; a note never read has 0.
            combine(comments.observe(noteId), comments.observeReadState()) { thread, reads -> thread to (reads[noteId] ?: 0L) }
                .collect { (thread, readAt) ->
                    // Only others' comments made after the last read are new.
                    val unseen = thread.count { it.authorUserId != authorUserId && it.clientCreatedAt > readAt }
                    val names = (_uiState.value.note?.conversationId ?: _uiState.value.conversationId)?.let { memberNames(it) }.orEmpty()
                    _uiState.update {
                        it.copy(comments = thread, hasCommentThread = thread.isNotEmpty(), commentUnseen = unseen, commentNames = names)
                    }
                }
        }
    }

    /** The names of [conversationId]'s members by user id, from the cache or else the backend; none when neither knows it. */
    private suspend fun memberNames(conversationId: String): Map<String, String> {
        fun AppResult<List<Conversation>>.find() = (this as? AppResult.Success)?.value?.firstOrNull { it.conversationId == conversationId }
        val conversation = conversations.cachedConversations().find() ?: conversations.conversations().find()
        return conversation?.members?.associate { it.userId to it.displayName }.orEmpty()
    }

    /** The drawing ideas kept on the phone, and the relationships that tell a partner's page. */
    @Inject internal lateinit var drawingIdeas: app.pritanix.data.repository.DrawingIdeasRepositoryImpl
    @Inject internal lateinit var invitations: app.pritanix.data.repository.InvitationRepositoryImpl

    /** Whom the page's ideas are for: a group's members, else the partner when the other member is one, else a friend. */
    internal suspend fun ideaAudience(): IdeaAudience {
        val conversationId = _uiState.value.note?.conversationId ?: _uiState.value.conversationId
        fun AppResult<List<Conversation>>.find() = (this as? AppResult.Success)?.value?.firstOrNull { it.conversationId == conversationId }
        val conversation = conversationId?.let { conversations.cachedConversations().find() ?: conversations.conversations().find() }
        if (conversation?.isGroup == true) return IdeaAudience.GROUP
        val peer = conversation?.members?.firstOrNull { it.userId != authorUserId }?.userId ?: _uiState.value.peerUserId
        val relationships = runCatching { invitations.cachedRelationships() }.getOrNull().orEmpty()
        return if (relationships.any { it.type == RelationshipType.PARTNER && it.peerUserId == peer }) IdeaAudience.PARTNER else IdeaAudience.FRIEND
    }

    /** The kept edition of the content language's ideas; none before the first fetch (offline first start). */
    private suspend fun keptIdeas(): DrawingIdeas? = withContext(drawingIdeas.io) {
        val kept = drawingIdeas.cache(AppLanguages.contentLanguage(drawingIdeas.context))
        runCatching { DrawingIdeasCodec.decode(String(kept.readFully(), Charsets.UTF_8))?.ideas }.getOrNull()
    }

    /**
     * Rolls an idea for the page's audience: the reel runs from the last idea shown to the one it
     * lands on, which a connected live session's peers are sent. With no ideas kept nothing rolls.
     */
    fun rollIdea() {
        viewModelScope.launch {
            val audience = ideaAudience()
            val ideas = keptIdeas()?.of(audience) ?: return@launch
            val reel = rollReel(ideas, _uiState.value.ideaReel.lastOrNull()?.text, IDEA_REEL_STEPS, Random.Default)
            val landed = reel.lastOrNull() ?: return@launch
            feedback.play(Cue.DICE_ROLLED)
            _uiState.update { state -> state.copy(ideaReel = reel.map { IdeaReelEntry(it, audience) }) }
            if (live.sharing.value) live.controller.sendIdeaRoll(IdeaRollDto(audience.name, ideas.indexOf(landed)))
        }
    }

    /** A live peer's roll lands here: the same idea, by its audience and index in the kept ideas. */
    internal suspend fun landIdeaRoll(roll: LiveIdeaRoll) {
        val text = keptIdeas()?.of(roll.audience)?.getOrNull(roll.index) ?: return
        _uiState.update { it.copy(ideaReel = listOf(IdeaReelEntry(text, roll.audience))) }
    }

    /** A comment said live on the open note joins its thread. */
    private fun landLiveComment(comment: Comment) {
        _uiState.update { state ->
            if (state.note?.noteId != comment.noteId || state.comments.any { it.commentId == comment.commentId }) state
            else state.copy(comments = state.comments + comment, hasCommentThread = true)
        }
    }

    /**
     * Someone in the live session posted: their marks are now in the note. They count as posted at
     * once, the note is read again, and what it now holds is acknowledged to the session.
     */
    private fun onCommittedElsewhere(commit: LiveCommit) {
        _uiState.update { it.copy(committedElsewhere = it.committedElsewhere + commit.markIds) }
        val noteId = _uiState.value.note?.noteId ?: return
        viewModelScope.launch {
            val content = (noteRepository.note(noteId) as? AppResult.Success)?.value ?: return@launch
            applyNoteContent(content, _uiState.value.draft, authorUserId)
            val ids = commit.markIds
            live.acknowledge(
                content.strokes.map { it.strokeId }.filter { it in ids }.toSet(),
                content.fills.map { it.fillId }.filter { it in ids }.toSet(),
                content.stickers.map { it.stickerId }.filter { it in ids }.toSet(),
                emptySet(),
            )
        }
    }

    /** Devices that arrived in the live session are sent every mark not yet posted. */
    private fun peersChanged(peers: Set<String>) {
        val arriving = peers - livePeers
        livePeers = peers
        if (arriving.isEmpty()) return
        val draft = _uiState.value.draft
        if (draft.pending.isEmpty() && draft.pendingStickers.isEmpty() && draft.pendingFills.isEmpty() && draft.pendingStyles.isEmpty()) return
        marksOf(draft.pending, draft.pendingStickers, draft.edits, draft.pendingFills, draft.pendingStyles)
            .forEach { MaskEdge.sendMark(live, it) }
    }

    /** A draft with nothing pending takes the live session and room of the note in front. */
    private fun withOccasion(draft: DrawingDraft): DrawingDraft {
        if (draft.pending.isNotEmpty() || draft.pendingStickers.isNotEmpty() || draft.pendingFills.isNotEmpty() ||
            draft.pendingStyles.isNotEmpty() || draft.redoable.isNotEmpty()
        ) {
            return draft
        }
        return draft.copy(liveSessionId = live.sessionId.value, roomId = live.roomId.value)
    }

    /** Replaces the draft by [change] of it and tells the live session what changed. */
    private fun changeDraft(change: (DrawingDraft) -> DrawingDraft) {
        lateinit var before: DrawingDraft
        lateinit var after: DrawingDraft
        _uiState.update { state ->
            before = state.draft
            after = change(before)
            state.copy(draft = after)
        }
        MaskEdge.sharePendingChange(live, before, after)
    }

    override fun onCleared() {
        live.scope.cancel()
    }

    /** A page for a friend: finds (or opens) the direct conversation with them. */
    internal suspend fun resolvePeerConversation() {
        val peer = _uiState.value.peerUserId ?: return
        val direct = conversations.ensureDirect(peer)
        if (direct is AppResult.Success) _uiState.update { it.copy(conversationId = direct.value.conversationId) }
    }

    /** Paints a loaded note: its marks become the committed part of the draft, the saved draft's pending work stays on top. */
    internal fun applyNoteContent(content: NoteContent, cachedDraft: DrawingDraft?, userId: String?) {
        val note = content.note
        _uiState.update { state ->
            val base = cachedDraft ?: state.draft
            state.copy(
                loaded = true,
                note = note,
                conversationId = note.conversationId,
                isNoteOwner = userId != null && note.creatorUserId == userId,
                backgroundPath = content.backgroundPath,
                draft = base.copy(
                    background = content.background,
                    committed = content.strokes,
                    committedStickers = content.stickers,
                    committedOrder = content.order,
                    committedFills = content.fills,
                    committedStyles = content.styles,
                ),
            )
        }
    }

    /**
     * Follows the outbox queue of [noteId]: revisions that left it are settled unless discarded,
     * and the queue shown is replaced on each change.
     */
    internal fun observeQueue(noteId: String) {
        queueObservation?.cancel()
        queueObservation = viewModelScope.launch {
            outbox.pendingRevisions(noteId).collect { queued ->
                val missing = _uiState.value.queued.filter { item -> queued.none { it.pendingId == item.pendingId } }
                if (missing.isNotEmpty()) {
                    // Read before the ids leave the discarded set, or nothing would count as discarded.
                    val discarded = missing.filter { it.pendingId in discardedPendingIds }
                    discardedPendingIds.removeAll(missing.map { it.pendingId }.toSet())
                    val rejected = missing.filter { item -> discarded.none { it.pendingId == item.pendingId } }
                    // BLOCKED revisions never reach settled; an existing settled entry wins.
                    _uiState.update { state ->
                        val merged: List<PendingRevision> = state.settled + rejected.filter { it.state != PendingState.BLOCKED }
                        state.copy(settled = merged.distinctBy { it.pendingId })
                    }
                }
                _uiState.update { it.copy(queued = queued) }
            }
        }
    }

    fun selectTool(tool: Tool) {
        if (!ArtistGates.toolAllowed(tool, _uiState.value.artist)) return
        putDownInHand()
        usage.toolUsed(tool)
        feedback.play(Cue.TOOL_CHOSEN)
        _uiState.update { withTool(it, tool) }
    }

    fun selectColor(argb: Int) {
        feedback.play(Cue.COLOUR_CHOSEN)
        _uiState.update { it.copy(colorArgb = argb) }
    }

    /** Chooses [argb] among the glitter colours, or drops it when it was chosen. */
    fun selectGlitterColor(argb: Int) {
        _uiState.update { state ->
            val known = state.glitterColors.any { it.argb == argb }
            val colors = if (known) {
                state.glitterColors.map { if (it.argb == argb) it.copy(chosen = !it.chosen) else it }
            } else {
                state.glitterColors + GlitterColor(argb, true)
            }
            state.copy(glitterColors = colors, colorArgb = colors.firstOrNull { it.chosen }?.argb ?: state.colorArgb)
        }
    }

    fun selectWidth(width: Float) {
        _uiState.update { it.copy(width = width, widthByTool = it.widthByTool + (it.tool to width)) }
    }

    fun selectOpacity(opacity: Float) {
        _uiState.update { it.copy(opacity = opacity, opacityByTool = it.opacityByTool + (it.tool to opacity)) }
    }

    /** Picks a wheel entry: a brush picks its tool; the other entries are the placing tools. */
    fun selectWheelItem(item: WheelItem) {
        when (item) {
            is WheelItem.Brush -> selectTool(item.tool)
            is WheelItem.Preset -> _uiState.update { withTool(it, item.preset.recipe.baseTool).copy(brushPreset = item.preset) }
            WheelItem.Artist -> _uiState.update { it.copy(showingArtistTools = true) }
            else -> _uiState.update {
                it.copy(
                    textTool = item == WheelItem.Write,
                    imageTool = item == WheelItem.Image || item == WheelItem.Sticker,
                    stickerTool = item == WheelItem.Sticker,
                    shapeTool = item == WheelItem.Shape,
                )
            }
        }
    }

    fun dismissArtistTools() {
        _uiState.update { it.copy(showingArtistTools = false) }
    }

    /** Offers the Artist tier, as the wheel's Artist entry and a held-back choice do. */
    fun showArtistTools() {
        _uiState.update { it.copy(showingArtistTools = true) }
    }

    /** The wheel's size control: the width of the tool in hand. */
    fun selectSize(width: Float) = selectWidth(width)

    fun selectBrushPreset(preset: BrushPreset) = selectWheelItem(WheelItem.Preset(preset))

    /** The writing tool: the next tap on the page chooses where the words go. */
    fun startWriting() {
        putDownInHand()
        _uiState.update { placing(it).copy(textTool = true, choosingTextSpot = true) }
    }

    /** The shape tool: drags on the page draw the chosen shape. */
    fun startShape() {
        putDownInHand()
        _uiState.update { placing(it).copy(shapeTool = true) }
    }

    /** The picture tool: the person picks a photo to place; [sticker] takes one from the library instead. */
    fun startImage() {
        putDownInHand()
        _uiState.update { placing(it).copy(imageTool = true, choosingImageSpot = true) }
    }

    fun startSticker() {
        putDownInHand()
        _uiState.update { placing(it).copy(imageTool = true, stickerTool = true, choosingImageSpot = true) }
    }

    /** [state] with no placing tool chosen and nothing in hand but what stays there. */
    private fun placing(state: CanvasUiState) = state.copy(
        textTool = false, imageTool = false, stickerTool = false, shapeTool = false, choosingTextSpot = false,
        choosingImageSpot = false, brushPreset = null,
    )

    /** Starts words at [point]: an empty text sticker in the current look, in hand and being typed. */
    fun writeAt(point: NormalizedPoint) {
        val look = _uiState.value.textLook.copy(stickerId = UUID.randomUUID().toString(), text = "")
        _uiState.update {
            it.copy(
                writing = look,
                activeSticker = textSticker(look, point),
                typing = true,
                choosingTextSpot = false,
            )
        }
    }

    /** The words being typed; the sticker in hand keeps their look and grows with them. */
    fun updateWords(text: String) {
        val writing = _uiState.value.writing ?: return
        val changed = writing.copy(text = text)
        _uiState.update { it.copy(writing = changed, activeSticker = textSticker(changed, it.activeSticker?.center)) }
    }

    private fun textSticker(writing: TextWriting, at: NormalizedPoint?): Sticker {
        val held = _uiState.value.activeSticker?.takeIf { it.stickerId == writing.stickerId }
        // The box is sized as the painter lays the words out: 96 px letters, shown at about a
        // fifteenth of the page's width.
        val block = TextPainter.measure(writing.written)
        val width = (block.width / TEXT_PX_PER_PAGE).coerceIn(0.05f, 0.95f)
        return Sticker(
            stickerId = writing.stickerId,
            authorUserId = authorUserId,
            authorDeviceId = authorDeviceId,
            imageId = "",
            center = at ?: held?.center ?: NormalizedPoint(0.5f, 0.5f),
            width = width,
            rotationDegrees = held?.rotationDegrees ?: 0f,
            aspectRatio = block.width / block.height,
            text = writing.written,
        )
    }

    /** A font for the words; those outside the free set need Artist, and offer it instead. */
    fun selectFont(font: TextFont) {
        if (!_uiState.value.artist && font !in ArtistGates.FREE_FONTS) return showArtistTools()
        restyleWords { it.copy(font = font) }
    }

    fun selectTextColor(argb: Int) = restyleWords { it.copy(textArgb = argb) }

    fun selectTextBackground(argb: Int?) = restyleWords { it.copy(backgroundArgb = argb) }

    /** Changes the look of the words in hand, or of the next words when none are. */
    internal fun restyleWords(change: (TextWriting) -> TextWriting) {
        _uiState.update { state ->
            val writing = state.writing
            if (writing == null) {
                state.copy(textStyle = change(state.textLook))
            } else {
                val changed = change(writing)
                state.copy(
                    writing = changed,
                    textStyle = changed,
                    activeSticker = state.activeSticker?.copy(text = changed.written),
                )
            }
        }
    }

    fun selectShape(kind: ShapeKind) {
        _uiState.update { it.copy(shapeKind = kind) }
        startShape()
    }

    fun setShapeCorner(corner: Float) {
        _uiState.update { it.copy(shapeCorner = corner.coerceIn(0f, 1f)) }
    }

    /** Starts a shape at [point]; [stretchShape] pulls its far corner (a line's end). */
    fun beginShape(point: NormalizedPoint) {
        if (_uiState.value.posting) return
        putDownInHand()
        shapeStart = point
        stretchShape(point)
    }

    fun stretchShape(point: NormalizedPoint) {
        val start = shapeStart ?: return
        val state = _uiState.value
        val ratio = state.draft.background.aspectRatio.ratio
        val shape = PlacedShape(state.shapeKind, state.inkArgb, state.width.coerceIn(0.001f, 0.3f), state.shapeCorner)
        // Heights are measured in page widths, as a sticker's are.
        val dx = point.x - start.x
        val dy = (point.y - start.y) / ratio
        val sticker = if (state.shapeKind == ShapeKind.LINE) {
            val length = kotlin.math.hypot(dx, dy).coerceAtLeast(0.01f)
            Sticker(
                state.shapeDraft?.stickerId ?: UUID.randomUUID().toString(), authorUserId, authorDeviceId, "",
                NormalizedPoint((start.x + point.x) / 2f, (start.y + point.y) / 2f), length,
                Math.toDegrees(kotlin.math.atan2(dy, dx).toDouble()).toFloat(),
                length / shape.strokeWidth.coerceAtLeast(0.01f), shape = shape,
            )
        } else {
            val width = kotlin.math.abs(dx).coerceAtLeast(0.01f)
            val height = kotlin.math.abs(dy).coerceAtLeast(0.01f)
            Sticker(
                state.shapeDraft?.stickerId ?: UUID.randomUUID().toString(), authorUserId, authorDeviceId, "",
                NormalizedPoint((start.x + point.x) / 2f, (start.y + point.y) / 2f), width, 0f, width / height,
                shape = shape,
            )
        }
        _uiState.update { it.copy(shapeDraft = sticker) }
    }

    /** Lays the shape being drawn onto the page and keeps it in hand, for its handles. */
    fun endShape() {
        shapeStart = null
        val shape = _uiState.value.shapeDraft ?: return
        _uiState.update { it.copy(shapeDraft = null) }
        changeDraft { withOccasion(it.closeErase()).added(Mark.Image(shape)) }
        usage.drew = true
        drewSinceResumed = true
        persist()
        editSticker(shape.stickerId)
    }

    /** The frame style of the picture in hand and the next ones; Artist styles offer Artist instead. */
    fun selectFrameStyle(style: FrameStyle) {
        val state = _uiState.value
        if (!ArtistGates.frameStyleAllowed(style, state.artist, state.frameLook.style)) return showArtistTools()
        // A frame without a band takes a thin white one, so the style shows.
        reframe { if (it.hasBorder) it.copy(style = style) else it.copy(argb = it.argb ?: -1, width = it.width.takeIf { w -> w > 0f } ?: 0.05f, style = style) }
    }

    /** A frame without a width takes a thin one once a colour is set. */
    fun selectFrameColour(argb: Int?) = reframe { if (argb == null || it.width > 0f) it.copy(argb = argb) else it.copy(argb = argb, width = 0.05f) }

    fun selectFrameWidth(width: Float) = reframe { it.copy(width = width.coerceIn(0f, 0.25f)) }

    fun selectFrameCorner(corner: Float) = reframe { it.copy(corner = corner.coerceIn(0f, 1f)) }

    private fun reframe(change: (ImageFrame) -> ImageFrame) {
        _uiState.update { state ->
            val frame = change(state.frameLook)
            state.copy(
                imageFrame = frame,
                activeSticker = state.activeSticker?.takeIf { it.hasImage }?.copy(frame = frame) ?: state.activeSticker,
            )
        }
    }

    /** The paper of a new page: a plain colour, while nothing is on it yet. */
    fun placePaper(argb: Int) {
        _uiState.update {
            if (it.note != null || it.draft.sequence.isNotEmpty()) it
            else it.copy(draft = it.draft.copy(background = CanvasBackground.Colour(argb)))
        }
        persist()
    }

    /**
     * Starts a stroke at [point] with the current tool, colour and width. The eraser opens an
     * erase instead, and the bucket fills where it is put down.
     */
    fun beginStroke(point: NormalizedPoint) {
        val state = _uiState.value
        if (state.posting || state.tapsPlace) return
        if (state.tool == Tool.FILL) return fill(point)
        if (state.tool == Tool.ERASER) {
            inProgress.clear()
            inProgress.add(point)
            _uiState.update { it.copy(draft = it.draft.beginErase()) }
            return eraseAt(point)
        }
        inProgress.clear()
        inProgress.add(point)
        gestureWidth = state.width
        val strokeId = UUID.randomUUID().toString()
        _uiState.update { it.copy(inProgressStrokeId = strokeId) }
        _uiState.update { it.copy(formingStroke = forming(it)) }
        // The stroke goes live as it is drawn: its begin now, its points in batches.
        _uiState.value.formingStroke?.let { stroke ->
            live.broadcast(
                LiveStrokeOperation.Begin(
                    strokeId, stroke.tool, stroke.colorArgb, stroke.width, stroke.points, stroke.brushVersion,
                    stroke.glitterColors, stroke.brushRecipe,
                ),
            )
            batcher.openStrokeId = strokeId
            batcher.lastFlushMillis = usage.now()
        }
    }

    fun extendStroke(point: NormalizedPoint) {
        if (inProgress.isEmpty()) return
        inProgress.add(point)
        if (_uiState.value.tool == Tool.ERASER) return eraseAlong(inProgress[inProgress.size - 2], point)
        _uiState.update { it.copy(formingStroke = forming(it)) }
        batcher.add(point, usage.now())?.let(live::broadcast)
    }

    /** Lays the stroke in hand into the draft; a stroke of one point is laid as a dot. */
    fun endStroke() {
        if (inProgress.isEmpty()) return
        if (_uiState.value.tool == Tool.ERASER) {
            inProgress.clear()
            // One drag is one erase: a single undo step brings back all it took.
            _uiState.update { it.copy(draft = it.draft.endErase()) }
            return persist()
        }
        val stroke = forming(_uiState.value)
        inProgress.clear()
        _uiState.update { it.copy(formingStroke = null) }
        batcher.close(usage.now(), stroke != null).forEach(live::broadcast)
        if (stroke == null) return
        usage.drew = true
        drewSinceResumed = true
        _uiState.update { it.copy(draft = withOccasion(it.draft).added(Mark.Ink(stroke))) }
        persist()
    }

    fun cancelStroke() {
        inProgress.clear()
        batcher.close(usage.now(), false).forEach(live::broadcast)
        _uiState.update { it.copy(formingStroke = null, draft = it.draft.closeErase()) }
    }

    /** Erases along the drag from [from] to [to], in steps of half the eraser's width. */
    private fun eraseAlong(from: NormalizedPoint, to: NormalizedPoint) {
        val step = (_uiState.value.width / 2f).coerceAtLeast(0.002f)
        val steps = (kotlin.math.hypot(to.x - from.x, to.y - from.y) / step).toInt().coerceAtMost(200)
        for (i in 1..steps) {
            val t = i.toFloat() / (steps + 1)
            eraseAt(NormalizedPoint(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t))
        }
        eraseAt(to)
    }

    /** Takes off the page the marks of this device, not yet sent, that the eraser at [point] touches. */
    private fun eraseAt(point: NormalizedPoint) {
        val state = _uiState.value
        val draft = state.draft
        val ratio = draft.background.aspectRatio.ratio
        val reach = state.width / 2f
        val hit = draft.pending.filter { it.strokeId !in draft.sealed && FillTargetingKt.covers(it, point, ratio, reach) }
            .map { it.strokeId }.toSet() +
            draft.pendingFills.filter { it.fillId !in draft.sealed && it.covers(cellOf(it, point)) }.map { it.fillId }
        if (hit.isEmpty()) return
        changeDraft { it.removeMarks(hit) }
        feedback.play(Cue.MARK_ERASED)
    }

    private fun cellOf(fill: RegionFill, point: NormalizedPoint): Int {
        val x = (point.x * fill.gridWidth).toInt()
        val y = (point.y * fill.gridHeight).toInt()
        return if (x !in 0 until fill.gridWidth || y !in 0 until fill.gridHeight) -1 else y * fill.gridWidth + x
    }

    /**
     * The bucket: a tap on a line or on an earlier fill recolours it; elsewhere it fills the
     * region around [point] that the lines on the page close in, in the chosen colour (through
     * [fill], one tap at a time). A tap off the page or while posting does nothing. [slop] is the
     * tap's reach as a fraction of the page width; none keeps the reach the bucket has.
     */
    fun fill(point: NormalizedPoint, slop: Float = 0f) {
        val state = _uiState.value
        if (state.posting || authorUserId.isEmpty()) return
        usage.drew = true
        drewSinceResumed = true
        fill.at(point, slop, state.colorArgb)
    }

    /** A live gesture, or a shape or picture in hand, isn't in the history: lay it down first. */
    internal fun putDownInHand() {
        endStroke()
        if (_uiState.value.activeSticker?.let { it.shape != null || it.hasImage } == true) applySticker()
    }

    private fun forming(state: CanvasUiState): Stroke? {
        if (inProgress.isEmpty() || gestureWidth <= 0f) return null
        val spec = Brushes.current(state.tool)
        return Stroke(
            strokeId = state.inProgressStrokeId.ifEmpty { UUID.randomUUID().toString() },
            authorUserId = authorUserId,
            authorDeviceId = authorDeviceId,
            tool = state.tool,
            colorArgb = state.inkArgb,
            width = gestureWidth,
            points = inProgress.toList(),
            brushVersion = spec.version,
            glitterColors = emptyList(),
            brushRecipe = null,
        )
    }

    /**
     * Lays the sticker in hand onto the page: a sticker already in the draft is changed in place,
     * a new one is added. Nothing is in hand afterwards.
     */
    fun applySticker() {
        val sticker = _uiState.value.activeSticker ?: return
        changeDraft { draft ->
            val inDraft = draft.sequence.any { it.id == sticker.stickerId }
            if (inDraft) draft.change(sticker) else withOccasion(draft).added(Mark.Image(sticker))
        }
        _uiState.update { state ->
            state.copy(
                activeSticker = null,
                editing = null,
                writing = null,
                typing = false,
                choosingImageSpot = false,
                imageSpot = null,
            )
        }
        persist()
    }

    /** Drops the sticker in hand; one being edited stays in the draft as it was. */
    fun cancelSticker() {
        _uiState.update {
            it.copy(
                activeSticker = null,
                editing = null,
                writing = null,
                typing = false,
                choosingTextSpot = false,
                imageSpot = null,
            )
        }
    }

    /** Puts the words being written down; blank words are dropped. */
    fun putDownWords() {
        val state = _uiState.value
        if (state.writing == null) return
        if (state.activeSticker?.text?.text.isNullOrBlank()) cancelSticker() else applySticker()
    }

    /** Lays a held image down and leaves the image tool. */
    fun putDownImage() {
        if (_uiState.value.activeSticker?.hasImage == true) applySticker()
        _uiState.update { it.copy(imageTool = false, stickerTool = false, choosingImageSpot = false) }
    }

    /** Stops choosing an image: no spot, no photo being imported or cropped. */
    fun cancelImage() {
        _uiState.update {
            it.copy(choosingImageSpot = false, imageSpot = null, importingPhoto = false, cropping = null)
        }
    }

    /** Takes a pending sticker back into hand to move or restyle it. */
    fun editSticker(stickerId: String) {
        val sticker = _uiState.value.draft.pendingStickers.firstOrNull { it.stickerId == stickerId } ?: return
        _uiState.update { it.copy(activeSticker = sticker, editing = sticker) }
    }

    /** Opening the thread, and closing it, marks its comments read. */
    fun openComments() {
        _uiState.update { it.copy(commentsOpen = true) }
        markCommentsRead()
    }

    fun closeComments() {
        _uiState.update { it.copy(commentsOpen = false) }
        markCommentsRead()
    }

    private fun markCommentsRead() {
        val noteId = _uiState.value.note?.noteId ?: return
        viewModelScope.launch { comments.markRead(noteId) }
    }

    /** Queues again every comment the server refused, and sends them. */
    fun retryComments() {
        viewModelScope.launch { comments.retryBlockedNow() }
    }

    fun updateCommentDraft(text: String) {
        _uiState.update { it.copy(commentDraft = text) }
    }

    /**
     * Sends the comment being written on the open note. Nothing is sent without a note, while an
     * earlier send is in flight, or when the words are blank or too long.
     */
    fun sendComment() {
        val value = _uiState.value
        val note = value.note ?: return
        if (!value.canComment || commentSending) return
        val body = value.commentDraft
        if (commentRejection(body) != null) return
        // Set before launching, so a repeat call in the same frame finds it set.
        commentSending = true
        viewModelScope.launch {
            try {
                val roomId = live.roomId.value.orEmpty()
                when (val result = comments.compose(note.noteId, body, authorUserId, authorDeviceId, roomId, posted = note.live == null)) {
                    is ComposeResult.Sent -> {
                        feedback.play(Cue.COMMENT_SENT)
                        // Said on a live note, it reaches the others in the session at once.
                        if (roomId.isNotEmpty()) live.sendComment(result.comment, null)
                        runCatching { outbox.scheduler.scheduleSend() }
                        // Only a sent comment clears the draft.
                        _uiState.update { it.copy(commentDraft = "", commentProblem = null) }
                    }
                    is ComposeResult.Rejected -> Unit
                    ComposeResult.ThreadFull -> _uiState.update { it.copy(commentProblem = CommentProblem.THREAD_FULL) }
                    ComposeResult.StorageFailed -> _uiState.update { it.copy(commentProblem = CommentProblem.FAILED) }
                }
            } finally {
                // A failed send never leaves further sends blocked.
                commentSending = false
            }
        }
    }

    /** Steps the newest history entry back onto the redo log. */
    fun undo() = historyStep(Cue.UNDONE, "undo", inHand = true) { closed ->
        var draft = closed
        val redoLog = draft.redoLog
        val history = draft.history
        val last = history.lastOrNull()
        if (last != null) {
            draft = when (last) {
                is DraftEdit.Added -> draft.withSequence(draft.sequence.filter { it.id != last.mark.id })
                    .copy(undoLog = history.dropLast(1), redoLog = redoLog + last)
                is DraftEdit.Erased -> {
                    val sequence = draft.sequence
                    val present = sequence.map { it.id }.toSet()
                    val restored = ArrayList<Mark>(sequence)
                    for ((index, mark) in last.removed.sortedBy { it.index }) {
                        if (mark.id !in present) restored.add(index.coerceAtMost(restored.size), mark)
                    }
                    draft.withSequence(restored).copy(
                        liveSessionId = last.liveSessionId,
                        roomId = last.roomId,
                        undoLog = history.dropLast(1),
                        redoLog = redoLog + last,
                        dismissed = draft.dismissed - last.dismissed,
                    )
                }
                is DraftEdit.Changed -> draft.swapped(last.before)
                    .copy(undoLog = history.dropLast(1), redoLog = redoLog + last)
                is DraftEdit.Grouped -> {
                    for (member in last.edits.asReversed()) {
                        if (member is DraftEdit.Added) {
                            draft = draft.withSequence(draft.sequence.filter { it.id != member.mark.id })
                        } else if (member is DraftEdit.Changed) {
                            draft = draft.swapped(member.before)
                        }
                    }
                    draft.copy(undoLog = history.dropLast(1), redoLog = redoLog + last)
                }
            }
        }
        draft
    }

    /** Brings back a cleared pool first, otherwise re-applies the newest redo log entry. */
    fun redo() = historyStep(Cue.REDONE, "redo", inHand = true) { closed ->
        var draft = closed
        val redoLog = draft.redoLog
        val cleared = draft.cleared
        if (cleared != null) {
            draft = draft.copy(
                liveSessionId = cleared.liveSessionId ?: draft.liveSessionId,
                roomId = cleared.roomId ?: draft.roomId,
                pending = draft.pending + cleared.strokes,
                pendingStickers = draft.pendingStickers + cleared.stickers,
                pendingFills = draft.pendingFills + cleared.fills,
                pendingStyles = draft.pendingStyles + cleared.styles,
                editOrder = draft.edits + cleared.order,
                undoLog = emptyList(),
                cleared = null,
            )
        } else {
            val last = redoLog.lastOrNull()
            if (last != null) {
                val remaining = redoLog.dropLast(1)
                draft = when (last) {
                    is DraftEdit.Added -> draft.withSequence(draft.sequence + last.mark)
                        .copy(undoLog = draft.history + last, redoLog = remaining)
                    is DraftEdit.Erased -> {
                        val reErased = last.removed.map { it.value.id }.toSet()
                        val trimmed = draft.withSequence(draft.sequence.filter { it.id !in reErased })
                            .forgettingOccasionIfEmpty()
                        trimmed.copy(undoLog = normalized(draft.undoLog + last, trimmed.sequence))
                            .copy(redoLog = remaining, dismissed = draft.dismissed + last.dismissed)
                    }
                    is DraftEdit.Changed -> draft.swapped(last.after)
                        .copy(undoLog = draft.history + last, redoLog = remaining)
                    is DraftEdit.Grouped -> {
                        var replayed = draft
                        for (member in last.edits) {
                            if (member is DraftEdit.Added) {
                                replayed = replayed.withSequence(replayed.sequence + member.mark)
                                continue
                            }
                            if (member is DraftEdit.Changed) replayed = replayed.swapped(member.after)
                        }
                        replayed.copy(undoLog = draft.history + last, redoLog = remaining)
                    }
                }
            }
        }
        draft
    }

    /** Moves everything not yet sealed into `cleared`, where redo can bring it back. */
    fun clear() = historyStep(Cue.CLEARED, "clear", inHand = false) { closed ->
        var draft = closed
        val sealed = draft.sealed
        if (sealed.isNotEmpty()) {
            val kept = ArrayList<Mark>()
            val removed = ArrayList<Mark>()
            for (mark in draft.sequence) {
                if (mark.id in sealed) kept.add(mark) else removed.add(mark)
            }
            if (removed.isNotEmpty()) {
                draft = draft.withSequence(kept).copy(
                    undoLog = emptyList(),
                    redoLog = emptyList(),
                    cleared = ClearedContribution(
                        removed.strokes(), removed.stickers(), removed.order(),
                        draft.liveSessionId, draft.roomId, removed.fills(), removed.styles(),
                    ),
                )
            }
        } else if (draft.pending.isNotEmpty() || draft.pendingStickers.isNotEmpty() ||
            draft.pendingFills.isNotEmpty() || draft.pendingStyles.isNotEmpty()
        ) {
            draft = draft.copy(
                liveSessionId = null,
                roomId = null,
                pending = emptyList(),
                pendingStickers = emptyList(),
                pendingFills = emptyList(),
                pendingStyles = emptyList(),
                editOrder = emptyList(),
                undoLog = emptyList(),
                redoLog = emptyList(),
                cleared = ClearedContribution(
                    draft.pending, draft.pendingStickers, draft.edits,
                    draft.liveSessionId, draft.roomId, draft.pendingFills, draft.pendingStyles,
                ),
            )
        }
        draft
    }

    /**
     * The shape undo, redo and clear share: nothing while a post is in flight; otherwise [step]
     * rewrites the draft (its erase closed) in one update, [cue] plays only when it changed, the
     * action is counted and the draft saved. Undo and redo lay down the gesture in hand first and
     * take a placed shape being edited back into hand afterwards.
     */
    private inline fun historyStep(cue: Cue, count: String, inHand: Boolean, crossinline step: (DrawingDraft) -> DrawingDraft) {
        if (_uiState.value.posting) return
        val reopen = if (inHand) _uiState.value.activeSticker?.takeIf { it.shape != null }?.stickerId else null
        if (inHand) putDownInHand()
        lateinit var before: DrawingDraft
        lateinit var after: DrawingDraft
        _uiState.update { snap ->
            before = snap.draft
            after = step(before.closeErase())
            snap.copy(draft = after)
        }
        // The building cue is stopped whether or not anything was cleared.
        if (cue == Cue.CLEARED) feedback.stop(Cue.CLEAR_BUILDING)
        MaskEdge.sharePendingChange(live, before, after)
        if (before != after) feedback.play(cue)
        recorder.count(count)
        persist()
        if (reopen != null) editSticker(reopen)
    }

    /**
     * Posts the page: a new page in a conversation is handed to the new-note poster, which
     * outlives the screen; marks on an existing note go to the outbox.
     */
    fun post() {
        putDownInHand()
        if (!_uiState.value.canPost || inProgress.isNotEmpty()) return
        // A sticker still being placed goes down first: as words while writing, otherwise as a sticker.
        val placing = _uiState.value
        if (placing.activeSticker != null) {
            if (placing.writing != null) putDownWords() else applySticker()
        }
        // Read again after the sticker step, so what it left is checked and posted.
        val posted = _uiState.value
        if (!posted.canPost) return
        val note = posted.note
        val conversationId = posted.conversationId
        recorder.count("notes_posted")
        if (note == null) {
            recorder.count("notes_created")
            val now = usage.now()
            recorder.update { copy(gauges = gauges + ("last_note_created_at" to now)) }
        }
        feedback.play(Cue.POST_SENT)
        // A new page in a conversation (no peer) is handed to the poster, whose delivery outlives
        // the screen; a page with a note or for a peer goes through sendNote.
        if (note == null && conversationId != null && posted.peerUserId == null) {
            handedOff = true
            // The key is read before launching, so the send uses its value at this moment.
            val key = draftKey
            viewModelScope.launch(NonCancellable) { sendDraft(key, conversationId, posted) }
            // The canvas is reset to default brushes at once, without waiting for the send.
            _uiState.update { withDefaultBrushes(it.copy(postGeneration = it.postGeneration + 1)) }
        } else {
            // posting goes true and any previous error is cleared before the send starts, so
            // undo, clear and redo are ignored meanwhile.
            _uiState.update { it.copy(posting = true, postError = null) }
            viewModelScope.launch { sendNote(posted) }
        }
    }

    /** Hands the draft of a new page to the poster, under the draft lock. */
    internal suspend fun sendDraft(key: String, conversationId: String, state: CanvasUiState) {
        PostNowAction(this, key, conversationId, state).run()
    }

    /** Starts a note for the draft in [conversationId]; null when there is none or it fails. */
    internal suspend fun createNoteForDraft(conversationId: String?): Note? {
        conversationId ?: return null
        val background = _uiState.value.draft.background as? CanvasBackground.Colour
        return (noteRepository.create(conversationId, null, background?.argb) as? AppResult.Success)?.value
    }

    /** Queues the draft's unsealed marks onto the note in [state], creating the note first when there is none. */
    internal suspend fun sendNote(state: CanvasUiState) {
        val target = state.note ?: createNoteForDraft(state.conversationId)
        if (target == null) {
            _uiState.update { it.copy(posting = false, postError = UiText.Res(R.string.canvas_queue_failed)) }
            return
        }
        val draft = state.draft
        val own = marksOf(draft.pending, draft.pendingStickers, draft.edits, draft.pendingFills, draft.pendingStyles)
            .filter { it.id !in draft.sealed }
        draftWrites.withLock {
            val result = outbox.enqueueInternal(
                noteId = target.noteId,
                currentSequence = target.currentSequence,
                strokes = own.strokes(),
                stickers = own.stickers(),
                fills = own.fills(),
                styles = own.styles(),
                order = own.order(),
                liveSessionId = draft.liveSessionId,
                roomId = draft.roomId,
            )
            if (result is AppResult.Failure) {
                // Only a note created for this send is undone.
                if (state.note == null) noteRepository.delete(target.noteId)
                // Pending marks stay in the draft, so the send can be tried again.
                _uiState.update {
                    it.copy(posting = false, postError = UiText.Res(R.string.canvas_queue_failed))
                }
                return
            }
            if (state.note == null) {
                observeQueue(target.noteId)
                observeComments(target.noteId)
            }
            val sent = own.map { it.id }.toSet()
            // The others in the live session learn these marks are now the note's.
            live.committed(sent, emptySet())
            _uiState.update { current ->
                val d = current.draft
                withDefaultBrushes(
                    current.copy(
                        note = target,
                        conversationId = target.conversationId,
                        draft = d.withSequence(d.sequence.filter { it.id !in sent }).copy(
                            liveSessionId = null,
                            roomId = null,
                            undoLog = emptyList(),
                            redoLog = emptyList(),
                            committed = d.committed + own.strokes(),
                            committedStickers = d.committedStickers + own.stickers(),
                            committedFills = d.committedFills + own.fills(),
                            committedStyles = d.committedStyles + own.styles(),
                            committedOrder = d.committedOrder + own.order(),
                        ),
                        posting = false,
                        postGeneration = current.postGeneration + 1,
                        message = null,
                    )
                )
            }
        }
        persist()
    }

    /** Saves the draft as it stands; only the newest scheduled save writes. */
    fun persist() {
        val save = ++latestSave
        val draft = _uiState.value.draft
        viewModelScope.launch { PersistAction(this@CanvasViewModel, save, draft).run() }
    }

    /** Drops the saved draft and the pending work of this page. */
    fun discardDraft() {
        handedOff = true
        val key = draftKey
        changeDraft { DrawingDraft(background = it.background, committed = it.committed) }
        viewModelScope.launch(NonCancellable) {
            draftWrites.withLock { draftRepository.clear(key) }
        }
    }

    companion object {
        /** Laid-out text pixels across the whole page: 96 px letters at a fifteenth of its width. */
        private const val TEXT_PX_PER_PAGE = 1440f

        /**
         * Why [body] can't be sent as a comment: blank, or longer than 8192 UTF-8 bytes or 280
         * characters as a reader counts them (an emoji made of several code points is one).
         */
        fun commentRejection(body: String): CommentRejection? {
            if (body.isBlank()) return CommentRejection.BLANK
            // The byte bound first, so the character walk never scans more than 8192 bytes.
            if (body.toByteArray(Charsets.UTF_8).size > 8192) return CommentRejection.TOO_LONG
            val characters = BreakIterator.getCharacterInstance()
            characters.setText(body)
            var count = 0
            while (characters.next() != BreakIterator.DONE) count++
            return if (count <= 280) null else CommentRejection.TOO_LONG
        }

        private val DEFAULT_TOOL = Tool.PEN
        /** An idea roll's steps: one a tap of the dice haptic. */
        private const val IDEA_REEL_STEPS = 5
        private const val DEFAULT_COLOUR = 0xFF000000.toInt()

        /** [state] with [tool] in hand, at that tool's remembered width and opacity. */
        fun withTool(state: CanvasUiState, tool: Tool): CanvasUiState = state.copy(
            tool = tool,
            width = state.widthByTool[tool] ?: Brushes.current(tool).defaultWidth,
            opacity = state.opacityByTool[tool] ?: 1f,
            textTool = false,
            imageTool = false,
            stickerTool = false,
            shapeTool = false,
            brushPreset = null,
        )

        /** [state] back on the default pen, as after a post. */
        fun withDefaultBrushes(state: CanvasUiState): CanvasUiState =
            withTool(state.copy(widthByTool = emptyMap(), opacityByTool = emptyMap()), DEFAULT_TOOL)

        internal fun initialState(): CanvasUiState = CanvasUiState(
            glitterColors = emptyList(),
            formingStroke = null,
            toolSelection = ToolWheelSelection.Default,
            draft = DrawingDraft(),
            artist = false,
            showingArtistTools = false,
            brushPresets = emptyList(),
            framePresets = emptyList(),
            tool = DEFAULT_TOOL,
            colorArgb = DEFAULT_COLOUR,
            width = Brushes.current(DEFAULT_TOOL).defaultWidth,
            opacity = 1f,
            loaded = false,
            backgroundPath = null,
            conversationGone = false,
            openingPreview = null,
            importingPhoto = false,
            photoError = null,
            ownDraftFromEndedNote = false,
            draftSlotTaken = false,
            cropping = null,
            stashedCrop = null,
            activeSticker = null,
            writing = null,
            typing = false,
            choosingTextSpot = false,
            textTool = false,
            textStyle = null,
            wordsColourLast = ColourMark.TEXT,
            colourTipsDone = emptySet(),
            choosingImageSpot = false,
            imageTool = false,
            shapeTool = false,
            shapeKind = ShapeKind.RECTANGLE,
            shapeCorner = 0f,
            shapeSnapped = false,
            shapeDraft = null,
            imageFrame = null,
            stickerTool = false,
            stickerEdge = DEFAULT_STICKER_EDGE,
            heldFrame = null,
            imageSpot = null,
            editing = null,
            stickerPaths = emptyMap(),
            ideaReel = emptyList(),
            note = null,
            conversationId = null,
            peerUserId = null,
            isNoteOwner = false,
            posting = false,
            postGeneration = 0,
            deleted = false,
            postError = null,
            rebased = false,
            queued = emptyList(),
            settled = emptyList(),
            inProgressStrokeId = "",
            sharing = false,
            participants = emptyList(),
            joinGate = JoinGate.OPEN,
            remote = SessionCanvas(),
            markOrder = MarkOrder(emptyMap()),
            remoteUpdate = null,
            undoableApply = null,
            postedBy = null,
            commentsOpen = false,
            hasCommentThread = false,
            comments = emptyList(),
            committedElsewhere = emptySet(),
            commentUnseen = 0,
            canComment = false,
            commentDraft = "",
            commentProblem = null,
            commentBubbles = emptyMap(),
            commentSelfUserId = "",
            commentNames = emptyMap(),
            widthByTool = emptyMap(),
            opacityByTool = emptyMap(),
        )
    }
}
