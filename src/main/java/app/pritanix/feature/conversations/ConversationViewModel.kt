package app.pritanix.feature.conversations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.data.note.InMemoryNoteListFreshness
import app.pritanix.data.push.InMemoryNoteUpdateBus
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.DraftPreviewRepositoryImpl
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.DrawingDraftRepositoryImpl
import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.NewNotePosterImpl
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.data.repository.PhotoRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.AppResult.Success
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.note.LiveNotes
import app.pritanix.domain.note.NewNoteFailure
import app.pritanix.domain.note.NewNotePost
import app.pritanix.domain.note.Note
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.note.Revision
import app.pritanix.domain.photo.CanvasBackground.Blank
import app.pritanix.domain.photo.CanvasBackground.Colour
import app.pritanix.domain.photo.CanvasBackground.Photo
import app.pritanix.domain.widget.WidgetRefreshScheduler
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the state of a conversation's surface: its notes, previews, contributors and drafts.
 */
@HiltViewModel
class ConversationViewModel @Inject constructor(
    internal val notes: NoteRepository,
    internal val identity: IdentityRepository,
    internal val noteUpdates: InMemoryNoteUpdateBus,
    private val freshness: InMemoryNoteListFreshness,
    internal val widgets: WidgetRefreshScheduler,
    private val conversations: ConversationRepository,
    internal val outbox: OutboxRepositoryImpl,
    internal val drafts: DrawingDraftRepositoryImpl,
    internal val draftPreviews: DraftPreviewRepositoryImpl,
    private val photos: PhotoRepositoryImpl,
    internal val newNotes: NewNotePosterImpl,
    private val media: MediaRepository,
    private val liveNotes: LiveNotes,
    private val groups: GroupRepositoryImpl?,
    comments: CommentRepositoryImpl?,
    internal val feedback: Feedback,
    ) : ViewModel() {

    /** Bumped on every preview load; older loads stop publishing once it moves on. */
    internal var previewGeneration = 0L
    private var previewJob: Job? = null

    internal val _uiState = MutableStateFlow(ConversationUiState())

    /** The surface's state. */
    val uiState: StateFlow<ConversationUiState> = _uiState.asStateFlow()

    /** The conversation being rendered, or blank before one is set. */
    internal var conversationId = ""

    private var visibleNoteOrder = emptyList<Note>()

    /** Bounds how many revision composites load at once. */
    private val previewSemaphore = Semaphore(3)
    internal val historyJobs = LinkedHashMap<String, Job>()

    init {
        // One observer per source, for the life of the view model.
        if (comments != null) {
            viewModelScope.launch { comments.changes.collect { refreshNow(null, showLoading = false) } }
        }
        viewModelScope.launch {
            conversations.selected.collect { conversation ->
                // A conversation opened through [load] stays open: the selection (set only when a
                // direct chat is ensured) then just refreshes that one.
                if (conversationId.isNotEmpty() && conversation?.conversationId != conversationId) return@collect
                conversationId = conversation?.conversationId.orEmpty()
                _uiState.update { it.copy(conversation = conversation) }
                refreshNow(null, showLoading = true)
                refreshFreeSize()
            }
        }
        // Outbox counts, new-note attempts, draft previews and note updates each fold into the state.
        ConversationWatchTarget.entries.forEach { target -> viewModelScope.launch { ConversationWatcher(this@ConversationViewModel, target).run() } }
        viewModelScope.launch { liveNotes.ended.collect { refreshFromCache() } }
        // The live drawings of the open conversation show above its notes.
        viewModelScope.launch { liveNotes.drawing.collect { drawing -> _uiState.update { it.copy(drawingNow = drawing[conversationId].orEmpty()) } } }
        // Redraws the draft rows so the new-note row follows its posting and failure state.
        viewModelScope.launch { newNotes.attempts.collect { refreshDrafts() } }
        // Whose notes are whose (the delete plan) follows the cached, then the fetched, profile.
        viewModelScope.launch { loadProfileIntoState() }
    }

    fun clearSelection() {
        _uiState.update { it.copy(selection = emptySet()) }
    }

    internal suspend fun refreshFromCache() {
        val id = conversationId
        val cached = (notes.cachedNotes(id) as? Success)?.value ?: return
        if (id != conversationId) return
        _uiState.update { it.copy(notes = cached, loading = false) }
        loadPreviews(cached)
        refreshDrafts()
    }

    /**
     * Reloads the conversation's notes. On failure, [fallback] is shown if given; otherwise the
     * error is surfaced only when [showLoading] asked for visible feedback.
     */
    internal suspend fun refreshNow(fallback: List<Note>?, showLoading: Boolean) {
        if (conversationId.isBlank()) return
        if (showLoading) {
            _uiState.update { it.copy(loading = true, error = null) }
        }
        val id = conversationId
        val result = notes.notes(id)
        // A read for a conversation that is no longer open publishes nothing.
        if (id != conversationId) return
        when (result) {
            is AppResult.Failure -> {
                if (fallback != null) {
                    _uiState.update { it.copy(notes = fallback, loading = false) }
                    loadPreviews(fallback)
                    return
                }
                // A silent refresh keeps any error already shown instead of clearing it.
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = if (showLoading) UiText.Res(R.string.conversation_error_load) else it.error,
                    )
                }
            }
            is Success -> {
                // The time of this successful read is recorded for this conversation.
                freshness.reads[conversationId] = System.currentTimeMillis()
                val loaded = result.value
                _uiState.update { it.copy(notes = loaded, loading = false) }
                loadPreviews(loaded)
                refreshDrafts()
            }
        }
    }

    private suspend fun loadContributors(note: Note, generation: Long) {
        val revisionId = note.currentRevisionId
        val contributors = if (revisionId == null) null
        else (notes.contributors(note.noteId, revisionId) as? Success)?.value
        val userIds = contributors.orEmpty()
        // Notes with fewer than two contributors have their entry removed rather than showing one
        // name.
        if (userIds.size < 2) {
            _uiState.update { it.copy(contributors = it.contributors - note.noteId) }
            return
        }
        val byUserId = _uiState.value.conversation?.members.orEmpty().associateBy { it.userId }
        val self = (identity.cachedProfile() as? Success)?.value
        val entries = userIds.map { userId ->
            val member = byUserId[userId]
            val displayName = member?.displayName
                ?: if (self != null && userId == self.userId) self.displayName
                else (identity.cachedPeerProfile(userId) as? Success)?.value?.displayName.orEmpty()
            val media = contributorAvatar(userId, self?.userId, self?.avatarMediaId)
            Contributor(userId = userId, displayName = displayName, avatarPath = media)
        }
        // The lookups above suspend, so the generation and revision are checked again before
        // publishing.
        if (generation != previewGeneration || !note.isCurrentRevision()) return
        _uiState.update {
            it.copy(contributors = it.contributors + (note.noteId to entries))
        }
    }

    private suspend fun contributorAvatar(userId: String, selfId: String?, selfPhotoId: String?): String? {
        val photoId = when {
            // The signed-in user's avatar comes from their own profile; with no photo id there is
            // no avatar.
            userId == selfId -> selfPhotoId ?: return null
            else -> (identity.cachedPeerProfile(userId) as? Success)
                ?.value
                ?.avatarMediaId
                ?: return null
        }
        // Only a copy already cached is used; nothing is downloaded here.
        return (media.cachedCopy(photoId) as? Success)?.value
    }

    internal fun loadPreviews(feed: List<Note>) {
        // Bumping the generation before cancelling means any load still between suspension points
        // sees a stale generation and publishes nothing, even if it has not yet observed the
        // cancellation.
        val generation = ++previewGeneration
        previewJob?.cancel()
        // Contributor and preview loads are launched as children of this job, so cancelling it
        // also cancels them.
        previewJob = viewModelScope.launch {
            for (note in feed) {
                // This is checked against the notes already in the state, which callers update
                // before calling here, so notes that were replaced are skipped.
                if (generation != previewGeneration || !note.isCurrentRevision()) continue
                // Loads finish in any order; each one drops itself through its own generation check.
                launch { loadPreview(generation, note) }
                launch {
                    loadPreviewForNote(generation, note)
                    if (note.currentRevisionId == null) return@launch
                    val revisions = (notes.revisions(note.noteId) as? Success)?.value.orEmpty()
                    publishHistoryFrames(note, revisions, generation, cachedOnly = true)
                }
            }
        }
    }

    /** The freshest copy of [listed]: the cached one when its sequence is at least the listed one. */
    private suspend fun freshest(listed: Note): Note {
        val cached = ((notes as NoteRepositoryImpl).cachedNote(listed.noteId) as? Success)?.value
        return if (cached != null && cached.currentSequence >= listed.currentSequence) cached else listed
    }

    /** Revision-checked prefetch of one listed note for offline reading, then its contributors. */
    private suspend fun loadPreview(generation: Long, listed: Note) {
        if (generation != previewGeneration) return
        val freshest = freshest(listed)
        if (!freshest.isCurrentRevision()) return
        previewSemaphore.withPermit {
            // Waiting for a permit can outlast a newer generation or revision, so both checks repeat
            // here before any work.
            if (generation != previewGeneration || !freshest.isCurrentRevision()) return@withPermit
            (notes as NoteRepositoryImpl).prefetch(freshest.noteId)
            loadContributors(freshest, generation)
        }
    }

    /**
     * Shows a listed note's image: a newer cached copy of the note replaces the listed one first; a
     * fast preview (pending plaintext, else the cached composite of the current revision, else any
     * pending composite) shows at once, then the revision's composite is loaded under the semaphore.
     */
    private suspend fun loadPreviewForNote(generation: Long, listed: Note) {
        // Work queued for an older preview generation is dropped.
        if (generation != previewGeneration) return
        val impl = notes as NoteRepositoryImpl
        val current = freshest(listed)
        val noteId = current.noteId
        if (current.currentSequence > listed.currentSequence) {
            _uiState.update { state ->
                if (generation != previewGeneration) return@update state
                val replacedIndex = state.notes.indexOfFirst { it.noteId == listed.noteId }
                if (replacedIndex < 0) return@update state
                // A slower load cannot roll the note back.
                if (state.notes[replacedIndex].currentSequence >= current.currentSequence) return@update state
                // Re-sorted because the newer copy may have a later updatedAt than the listed one.
                state.copy(notes = (state.notes.filter { it.noteId != listed.noteId } + current).sortedByDescending { it.updatedAt })
            }
        }
        val state = _uiState.value
        // The pending plaintext counts only while the note has pending, unblocked messages.
        val pendingComposite = if ((state.pendingByNote[noteId] ?: 0) > 0 && noteId !in state.blockedNotes) {
            (impl.pendingComposite(noteId) as? Success)?.value
        } else {
            null
        }
        val revisionId = current.currentRevisionId
        val cachedComposite = if (pendingComposite == null && revisionId != null) {
            (notes.cachedComposite(revisionId) as? Success)?.value
        } else {
            null
        }
        val preview = pendingComposite ?: cachedComposite ?: (impl.pendingComposite(noteId) as? Success)?.value
        if (preview != null && generation == previewGeneration && current.isCurrentRevision()) {
            publishCurrentPreview(current, preview)
        }
        val loaded = previewSemaphore.withPermit {
            // Checked again after acquiring the permit, since the wait may outlast this generation
            // or revision.
            if (generation != previewGeneration || !current.isCurrentRevision()) return@withPermit null
            pendingComposite
                ?: revisionId?.let { (notes.composite(noteId, it) as? Success)?.value }
                ?: (impl.pendingComposite(noteId) as? Success)?.value
        }
        // A null result leaves any fast preview in place.
        if (loaded != null && generation == previewGeneration && current.isCurrentRevision()) {
            publishCurrentPreview(current, loaded)
        }
    }

    /** Returns true while the note is still the conversation's current revision of itself. */
    private fun Note.isCurrentRevision(): Boolean =
        conversationId == this@ConversationViewModel.conversationId &&
            _uiState.value.notes.any { it.noteId == noteId && it.currentRevisionId == currentRevisionId }

    /** Publishes the current image of [note]; a blank [path] keeps the one already shown. */
    private fun publishCurrentPreview(note: Note, path: String) {
        val key = note.noteId
        _uiState.update { state ->
            if (state.notes.none { it.noteId == key && it.currentRevisionId == note.currentRevisionId }) return@update state
            val preview = state.previews[key]
            val currentPath = if (path.isBlank()) preview?.currentPath else path
            // Publishing a current image resets the history frames, which are then refilled as
            // they arrive.
            state.copy(previews = state.previews + (key to NotePreview(currentPath, emptyList(), emptyList())))
        }
    }

    /**
     * Adds the older revisions' composites one at a time as each arrives, at most eleven, and stops
     * once the preview generation or the note's current revision moves on.
     */
    private suspend fun publishHistoryFrames(
        note: Note,
        revisions: List<Revision>,
        generation: Long,
        cachedOnly: Boolean,
    ) {
        // The eleven newest older revisions plus the current one give at most twelve images per
        // note.
        val older = revisions
            .sortedByDescending(Revision::createdAt)
            .filterNot { it.revisionId == note.currentRevisionId }
            .take(11)
        // The frames accumulate, so each update republishes every frame found so far. For example,
        // the third arrival publishes three paths.
        val frames = ArrayList<Pair<String, String>>()
        for (revision in older) {
            if (generation != previewGeneration || !note.isCurrentRevision()) return
            // The three permits are shared across all notes, not per note.
            val path = previewSemaphore.withPermit {
                if (cachedOnly) (notes.cachedComposite(revision.revisionId) as? Success)?.value
                else (notes.composite(note.noteId, revision.revisionId) as? Success)?.value
            }
            // A missing composite is skipped, so a note can end up with fewer than eleven frames.
            if (path.isNullOrBlank()) continue
            frames += revision.revisionId to path
            _uiState.update { state ->
                if (state.notes.none { it.noteId == note.noteId && it.currentRevisionId == note.currentRevisionId }) {
                    return@update state
                }
                val preview = state.previews[note.noteId] ?: NotePreview(null, emptyList(), emptyList())
                // The paths and revision ids are kept as parallel lists in the same newest-first
                // order.
                val updated = NotePreview(preview.currentPath, frames.map { it.second }, frames.map { it.first })
                state.copy(previews = state.previews + (note.noteId to updated))
            }
        }
    }

    /**
     * Collects the drafts with unsaved work for the open conversation's notes, plus the new-note
     * draft while a post of it is in flight or failed, and publishes their in-progress rows.
     */
    internal suspend fun refreshDrafts() {
        val id = conversationId
        if (id.isBlank()) return

        // The new-note draft is stored under this key, alongside drafts keyed by note id.
        val key = "draft:$id"
        val feedKeys = _uiState.value.notes.mapTo(ArrayList()) { it.noteId }
        val attempt = newNotes.attempts.value[key]
        feedKeys += key
        val unsaved = (drafts.loadAll(feedKeys) as? Success)?.value.orEmpty()
            .filter { (draftKey, draft) ->
                draft.hasUnsavedWork || (draftKey == key && attempt != null && draft.background !is Blank)
            }
        val inProgress = unsaved.mapValues { (draftKey, draft) ->
            val renderedPath = (draftPreviews.draftPreview(draftKey) as? Success)?.value ?: render(draftKey, draft)
            InProgress(
                previewPath = renderedPath,
                previewWrittenAt = if (renderedPath != null) File(renderedPath).lastModified() else 0L,
                posting = draftKey == key && attempt is NewNotePost.Posting,
                failure = (attempt as? NewNotePost.Failed)?.reason?.takeIf { draftKey == key }?.let { reason ->
                    when (reason) {
                        NewNoteFailure.PHOTO -> UiText.Res(R.string.new_note_failure_photo)
                        NewNoteFailure.CREATE -> UiText.Res(R.string.new_note_failure_create)
                        NewNoteFailure.QUEUE -> UiText.Res(R.string.new_note_failure_queue)
                    }
                },
            )
        }
        // The new-note row is published on its own, separately from the per-note rows.
        _uiState.update { it.copy(newNoteInProgress = inProgress[key], notesInProgress = inProgress - key) }
    }

    /** Loads the group's free size notice; only group conversations have one. */
    private suspend fun refreshFreeSize() {
        // Only group conversations have a free size notice; other types keep the notice they
        // already have.
        if (_uiState.value.conversation?.type != ConversationType.GROUP) return
        val detail = (groups?.detail(conversationId) as? Success)?.value ?: return
        _uiState.update { it.copy(freeSizeNotice = detail.freeSizeNotice) }
    }

    private suspend fun render(drawingId: String, draft: DrawingDraft): String? {
        // A photo path is looked up only for a photo background, and a colour is passed only for a
        // colour background.
        val backgroundPhoto = (draft.background as? Photo)?.let { (photos.path(it.photo.photoId) as? Success)?.value }
        val aspectRatio = draft.background.aspectRatio
        val marks = draft.visibleMarks
        val background = (draft.background as? Colour)?.argb
        // Drawn as the draft's own picture, where draftPreview finds it.
        return (draftPreviews.render(marks, aspectRatio, backgroundPhoto, background, DraftPreviewRepositoryImpl.draftPreviewKey(drawingId)) as? Success)?.value
    }

    internal suspend fun dropDraftsFor(noteIds: List<String>) {
        var didDrop = false
        noteIds.forEach { noteId ->
            val draft = (drafts.load(noteId) as? Success)?.value ?: return@forEach
            // Drafts without unsaved work are left in place.
            if (!draft.hasUnsavedWork) return@forEach
            drafts.clear(noteId)
            draftPreviews.clearDraft(noteId)
            didDrop = true
        }
        // The rows are redrawn only if at least one draft was cleared.
        if (didDrop) refreshDrafts()
    }

    /**
     * Opens [conversationId]: its conversation from the cache, or from the server when the cache has
     * none yet, then its notes and free size notice.
     */
    fun load(conversationId: String) {
        if (conversationId == this.conversationId) return
        this.conversationId = conversationId
        viewModelScope.launch {
            val conversation = (conversations.cachedConversations() as? Success)?.value
                ?.firstOrNull { it.conversationId == conversationId }
                ?: (conversations.conversations() as? Success)?.value?.firstOrNull { it.conversationId == conversationId }
            _uiState.update {
                it.copy(
                    conversation = conversation,
                    drawingNow = liveNotes.drawing.value[conversationId].orEmpty(),
                )
            }
            refreshNow(null, showLoading = true)
            refreshFreeSize()
        }
    }

    /** Deletes the selected notes: the user's own for everyone, the others' only for the user. */
    fun deleteSelected() {
        val state = _uiState.value
        val plan = state.deletePlan
        val ids = plan.forEveryone.map { it as String } + plan.forMe.map { it as String }
        if (ids.isEmpty()) return
        _uiState.update { it.copy(selection = emptySet(), deletingIds = it.deletingIds + ids, deleteError = null) }
        viewModelScope.launch { deleteNotes(ids, plan) }
    }

    fun dismissDeleteError() {
        _uiState.update { it.copy(deleteError = null) }
    }

    /**
     * Sends the waiting edits again now rather than at the outbox's next retry; the outbox sends
     * every note's rows in order, so [noteId]'s go with them.
     */
    internal fun resendPending(noteId: String) {
        outbox.scheduler.scheduleSend()
    }

    /** Loads every older revision's composite of [note] for its history strip. */
    internal suspend fun fetchHistory(noteId: String, note: Note, generation: Long) {
        val revisions = (notes.revisions(noteId) as? Success)?.value ?: return
        publishHistoryFrames(note, revisions, generation, cachedOnly = false)
    }

    private suspend fun deleteNotes(
        noteIds: List<String>,
        plan: DeletePlan,
    ) {
        var removed = 0
        var failed = 0
        for (noteId in noteIds) {
            val forEveryone = noteId in plan.forEveryone
            val result = if (forEveryone) notes.delete(noteId) else notes.deleteForMe(noteId)
            val deleted = result is AppResult.Success
            // A failed note stays listed but always leaves the deleting set.
            if (deleted) removed++ else failed++
            _uiState.update { state ->
                state.copy(
                    notes = if (deleted) state.notes.filterNot { it.noteId == noteId } else state.notes,
                    previews = if (deleted) state.previews - noteId else state.previews,
                    deletingIds = state.deletingIds - noteId,
                )
            }
        }
        // One plural message reports the failure count, e.g. 2 of 5 failing gives the message for 2.
        if (failed > 0) {
            _uiState.update { state ->
                state.copy(deleteError = UiText.Plural(R.plurals.conversation_error_delete, failed))
            }
        }
        // Widgets refresh once, only if at least one note was removed.
        if (removed > 0) widgets.refresh(conversationId)
    }
}
