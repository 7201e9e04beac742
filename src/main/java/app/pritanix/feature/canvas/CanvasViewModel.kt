package app.pritanix.feature.canvas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.repository.DrawingDraftRepositoryImpl
import app.pritanix.data.repository.NewNotePosterImpl
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.drawing.Brushes
import app.pritanix.domain.drawing.ClearedContribution
import app.pritanix.domain.drawing.DraftEdit
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.MarkOrder
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.ShapeKind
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
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.note.Note
import app.pritanix.domain.outbox.PendingRevision
import app.pritanix.domain.outbox.PendingState
import app.pritanix.domain.note.NoteContent
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The canvas: one note (or a draft of a new one) being drawn on. It loads the note's content and
 * the saved draft, lays strokes into the draft as they are drawn, undoes, redoes and clears them,
 * saves the draft after each change and posts it, through the outbox onto an existing note or
 * through the new-note poster when the page is new.
 */
@HiltViewModel
class CanvasViewModel @Inject constructor(
    internal val noteRepository: NoteRepository,
    internal val outbox: OutboxRepositoryImpl,
    internal val draftRepository: DrawingDraftRepositoryImpl,
    internal val newNotes: NewNotePosterImpl,
    internal val identityRepository: IdentityRepository,
    internal val feedback: Feedback,
    private val recorder: UsageRecorderImpl,
    entitlements: EntitlementRepositoryImpl,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(initialState())
    val uiState: StateFlow<CanvasUiState> = _uiState.asStateFlow()

    internal val usage = CanvasUsage(recorder)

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

    private var loadedKey: String? = null

    /** Queued revisions the person discarded; they leave the queue without being settled. */
    internal val discardedPendingIds: MutableSet<String> = HashSet()

    /** Watches the outbox queue of the open note. */
    internal var queueObservation: Job? = null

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
            val profile = identity()
            profile?.let {
                authorUserId = it.userId
                authorDeviceId = it.deviceId
            }
            val cachedDraft = (draftRepository.load(key) as? AppResult.Success)?.value
            if (noteId == null) {
                _uiState.update {
                    it.copy(loaded = true, draft = cachedDraft ?: it.draft)
                }
                return@launch
            }
            when (val content = noteRepository.note(noteId)) {
                is AppResult.Success -> {
                    applyNoteContent(content.value, cachedDraft, profile?.userId)
                    observeQueue(noteId)
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(
                        loaded = true,
                        draft = cachedDraft ?: it.draft,
                        openingFailed = true,
                        openingError = if (it.openingPreview != null) {
                            UiText.Res(R.string.canvas_open_preview_only)
                        } else {
                            UiText.Res(R.string.canvas_open_failed)
                        },
                    )
                }
            }
        }
    }

    /** The signed-in profile, from the cache first and the backend otherwise; null when neither answers. */
    internal suspend fun identity(): Profile? =
        (identityRepository.cachedProfile() as? AppResult.Success)?.value
            ?: (identityRepository.profile() as? AppResult.Success)?.value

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

    /** Starts a stroke at [point] with the current tool, colour and width. */
    fun beginStroke(point: NormalizedPoint) {
        val state = _uiState.value
        if (state.posting || state.tapsPlace) return
        inProgress.clear()
        inProgress.add(point)
        gestureWidth = state.width
        _uiState.update { it.copy(formingStroke = forming(it), inProgressStrokeId = UUID.randomUUID().toString()) }
    }

    fun extendStroke(point: NormalizedPoint) {
        if (inProgress.isEmpty()) return
        inProgress.add(point)
        _uiState.update { it.copy(formingStroke = forming(it)) }
    }

    /** Lays the stroke in hand into the draft; a stroke of one point is laid as a dot. */
    fun endStroke() {
        if (inProgress.isEmpty()) return
        val stroke = forming(_uiState.value)
        inProgress.clear()
        _uiState.update { it.copy(formingStroke = null) }
        if (stroke == null) return
        usage.drew = true
        _uiState.update { it.copy(draft = it.draft.added(Mark.Ink(stroke))) }
        persist()
    }

    fun cancelStroke() {
        inProgress.clear()
        _uiState.update { it.copy(formingStroke = null) }
    }

    /** A live gesture in hand isn't in the history: lay it down first. */
    internal fun putDownInHand() {
        endStroke()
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
        _uiState.update { state ->
            val inDraft = state.draft.sequence.any { it.id == sticker.stickerId }
            state.copy(
                draft = if (inDraft) state.draft.change(sticker) else state.draft.added(Mark.Image(sticker)),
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

    fun openComments() {
        _uiState.update { it.copy(commentsOpen = true) }
    }

    /** Steps the newest history entry back onto the redo log. */
    fun undo() {
        if (_uiState.value.posting) return
        putDownInHand()
        lateinit var before: DrawingDraft
        lateinit var after: DrawingDraft
        _uiState.update { snap ->
            before = snap.draft
            var draft = before.closeErase()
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
            after = draft
            snap.copy(draft = draft)
        }
        if (before != after) feedback.play(Cue.UNDONE)
        recorder.count("undo")
        persist()
    }

    /** Brings back a cleared pool first, otherwise re-applies the newest redo log entry. */
    fun redo() {
        if (_uiState.value.posting) return
        putDownInHand()
        lateinit var before: DrawingDraft
        lateinit var after: DrawingDraft
        _uiState.update { snap ->
            before = snap.draft
            var draft = before.closeErase()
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
            after = draft
            snap.copy(draft = draft)
        }
        if (before != after) feedback.play(Cue.REDONE)
        recorder.count("redo")
        persist()
    }

    /** Moves everything not yet sealed into `cleared`, where redo can bring it back. */
    fun clear() {
        if (_uiState.value.posting) return
        lateinit var before: DrawingDraft
        lateinit var after: DrawingDraft
        _uiState.update { snap ->
            before = snap.draft
            var draft = before.closeErase()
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
            after = draft
            snap.copy(draft = draft)
        }
        feedback.stop(Cue.CLEAR_BUILDING)
        if (before != after) feedback.play(Cue.CLEARED)
        recorder.count("clear")
        persist()
    }

    /**
     * Posts the page: a new page in a conversation is handed to the new-note poster, which
     * outlives the screen; marks on an existing note go to the outbox.
     */
    fun post() {
        putDownInHand()
        val posted = _uiState.value
        if (!posted.canPost || inProgress.isNotEmpty()) return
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
            if (state.note == null) observeQueue(target.noteId)
            val sent = own.map { it.id }.toSet()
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
        _uiState.update { it.copy(draft = DrawingDraft(background = it.draft.background, committed = it.draft.committed)) }
        viewModelScope.launch(NonCancellable) {
            draftWrites.withLock { draftRepository.clear(key) }
        }
    }

    companion object {
        private val DEFAULT_TOOL = Tool.PEN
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
