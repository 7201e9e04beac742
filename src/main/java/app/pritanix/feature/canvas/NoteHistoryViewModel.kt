/*
 * Drives the note history screen by keeping one NoteHistoryUiState, exposed read-only as uiState,
 * that every method here and NoteHistoryCollector write through update. load fetches the note and
 * its revisions and turns them into RevisionEntry rows. Those rows are filled in later: composites
 * come from the cache right after loading, and refreshEntries fetches composites and participants
 * on demand, always writing by revision id through updateEntry. replay rebuilds the note up to one
 * revision, gathers sticker pictures and GPU payloads, and publishes a HistoryReplay only if that
 * revision is still the one requested. makeGif runs one export at a time for artists and reports
 * progress and outcome in the same state.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.gif.NoteGifExporterImpl
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.core.ui.UiText
import app.pritanix.core.ui.nibi.decodeLocal
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.data.revision.RevisionMarkPayloads
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.note.GifKind
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.note.NoteContent
import app.pritanix.domain.note.Revision
import app.pritanix.staging.R

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NoteHistoryViewModel @Inject internal constructor(
    val notes: NoteRepository,
    val identity: IdentityRepository,
    val media: MediaRepository,
    val gifs: NoteGifExporterImpl?,
    entitlements: EntitlementRepositoryImpl?,
    internal val stickers: StickerRepositoryImpl?,
    val usage: UsageRecorderImpl,
    val gpuCanvas: GpuCanvasStore?,
    val payloads: RevisionMarkPayloads?,
) : ViewModel() {

    /**
     * NoteHistoryCollector writes this as well as this class; every write uses update, so
     * concurrent coroutines changing different fields do not overwrite each other.
     */
    val _uiState = MutableStateFlow(NoteHistoryUiState())
    val uiState: StateFlow<NoteHistoryUiState> = _uiState.asStateFlow()

    /**
     * Empty until load runs; load compares against it to skip repeat calls, and refreshEntries,
     * replay and makeGif use it as the current note.
     */
    var noteId: String = ""
    /**
     * Last list passed to applyRevisions, kept in the caller's order rather than sorted.
     */
    var revisions: List<Revision>? = null
    /**
     * Handle of the running prepareReplay, so that a new replay or stopReplay can cancel it.
     */
    var replayJob: Job? = null

    init {
        usage.count("history_opens")
        // Live GPU-canvas flag and artist status.
        gpuCanvas?.let { store ->
            viewModelScope.launch {
                // Branch 0 handles the Boolean flag; collection lasts as long as viewModelScope.
                store.enabled.collect(NoteHistoryCollector(this@NoteHistoryViewModel, 0))
            }
        }
        entitlements?.let { store ->
            viewModelScope.launch {
                // Branch 1 handles ArtistStatus; without an entitlements store, artist keeps
                // whatever value NoteHistoryUiState starts with.
                store.artist.collect(NoteHistoryCollector(this@NoteHistoryViewModel, 1))
            }
        }
    }

    // --- Loading ---------------------------------------------------------------------------

    /** Loads [noteId]'s revisions, newest first; asking again for the same note changes nothing. */
    fun load(noteId: String) {
        // The id is recorded before the coroutine runs, so a second call for the same note while
        // the first is still loading returns at once, and so does a call after a failed load.
        if (this.noteId == noteId) return
        this.noteId = noteId
        viewModelScope.launch {
            // Null when there is no cached profile; applyRevisions then gets an empty id, so no
            // row is marked mine and every author's name is looked up.
            val me = (identity.cachedProfile() as? AppResult.Success)?.value?.userId
            _uiState.update { it.copy(myUserId = me) }
            when (val note = notes.fetchNote(noteId)) {
                is AppResult.Success -> _uiState.update { it.copy(noteCreatorUserId = note.value.creatorUserId) }
                // A note the server no longer has was removed; any other failure still shows the
                // cached history below.
                is AppResult.Failure -> if ((note.error as? DomainError.Service)?.status == 404) {
                    _uiState.update { it.copy(loading = false, noteDeleted = true) }
                    // Returning here skips the revision load, so the entries are left as they
                    // were.
                    return@launch
                }
            }
            // A history this phone has not kept yet is fetched from the server first.
            val cached = notes.revisions(noteId)
            // An exception thrown by storeFresh is swallowed, and the second read below decides
            // the outcome.
            if (cached is AppResult.Failure) runCatching { (notes as NoteRepositoryImpl).storeFresh(noteId) }
            // For example, a cache miss followed by a successful storeFresh yields a Success on
            // the second read, and the rows are built; if the second read also fails, the error
            // below is shown.
            when (val result = if (cached is AppResult.Failure) notes.revisions(noteId) else cached) {
                is AppResult.Success -> {
                    applyRevisions(me.orEmpty(), result.value)
                    // Runs after applyRevisions because it walks the entries that call has just
                    // built.
                    resolveCachedImages()
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(
                        loading = false,
                        error = UiText.Res(if (result.error is DomainError.Offline) R.string.home_error_offline else R.string.canvas_open_failed),
                    )
                }
            }
        }
    }

    /** Fetches the composite and participants of the entries at [indices] that lack them. */
    fun refreshEntries(indices: List<Int>) {
        viewModelScope.launch {
            for (index in indices) {
                // Each index is read against the entries at that moment; an index past the end is
                // skipped.
                val entry = _uiState.value.entries.getOrNull(index) ?: continue
                val revisionId = entry.revision.revisionId
                if (entry.compositePath == null) {
                    // A failed composite leaves compositePath null, so a later refresh tries again.
                    val path = notes.composite(noteId, revisionId)
                    // updateEntry matches by revision id rather than index, so the write still
                    // lands on the right row if the list was rebuilt in the meantime.
                    if (path is AppResult.Success) updateEntry(revisionId) { it.copy(compositePath = path.value) }
                }
                if (entry.participants == null) {
                    // participantsOf falls back to the revision author, so the list written here
                    // is never empty and the entry is not fetched again on a later refresh.
                    val participants = participantsOf(entry.revision)
                    updateEntry(revisionId) { it.copy(participants = participants) }
                }
            }
        }
    }

    // --- Replay ----------------------------------------------------------------------------

    /** Rebuilds the note as it stood at [revisionId] and plays it back; a replay already running stops. */
    fun replay(revisionId: String) {
        // Cancelling, together with the replayRevision check in prepareReplay, keeps a rebuild for
        // an earlier request from overwriting this one.
        replayJob?.cancel()
        _uiState.update { it.copy(replayRevision = revisionId, replay = null, replayLoading = true, replayFailed = false) }
        replayJob = viewModelScope.launch { prepareReplay(revisionId) }
    }

    private suspend fun prepareReplay(revision: String) {
        // The result is kept so the log message below can show it when the rebuild fails.
        val result = (notes as NoteRepositoryImpl).reconstructThrough(noteId, revision)
        val content = (result as? AppResult.Success<NoteContent>)?.value

        val images = LinkedHashMap<String, ImageBitmap>()
        if (content != null) {
            for (sticker in content.stickers.filter { it.hasImage }) {
                // Without a sticker repository the loop stops, so any sticker with an image counts
                // as missing and the replay is refused.
                val repository = stickers ?: break
                val path = (repository.localPath(sticker.imageId) as? AppResult.Success)?.value
                // A null path or a null decode result leaves that image out of the map.
                val image = path?.let { decodeLocal(2048, it) }
                if (image != null) images[sticker.imageId] = image
            }
        }

        // Reads the flag's current value once; having no store counts as off.
        val gpuEnabled = gpuCanvas?.enabled?.first() ?: false
        // Payloads are used only while the flag is on; a null payloads object also refuses the
        // replay.
        val gpu = if (gpuEnabled) payloads else null

        // Only apply the result if this revision is still the one being replayed
        if (_uiState.value.replayRevision != revision) return

        // For example, with three stickers that have images and two of them decoded, missing holds
        // one sticker and the replay is refused.
        val missing = content?.stickers?.filter { it.hasImage && !images.containsKey(it.imageId) } ?: emptyList()
        // A replay needs a rebuilt note, an enabled renderer and a local picture for every sticker image.
        val ready = gpu != null && content != null && missing.isEmpty()
        if (!ready) {
            println(
                "History replay refused: " + when {
                    content == null -> "the note did not rebuild ($result)"
                    gpu == null -> "the renderer is off"
                    else -> "${missing.size} sticker images are not on the phone"
                }
            )
        }
        // content and gpu are non-null whenever ready is true, and ready is the only case that
        // dereferences them.
        _uiState.update {
            it.copy(
                replay = if (ready) HistoryReplay(content!!, images, gpu!!) else null,
                replayLoading = false,
                replayFailed = !ready,
            )
        }
    }

    /**
     * Clearing replayRevision also makes any prepareReplay that has not yet reached its revision
     * check discard its result.
     */
    fun stopReplay() {
        replayJob?.cancel()
        replayJob = null
        _uiState.update { it.copy(replayRevision = null, replay = null, replayLoading = false, replayFailed = false) }
    }

    // --- GIF export --------------------------------------------------------------------------

    /** Picker confirm: closes the kind picker and remembers the chosen kind. */
    fun chooseGifKind(kind: GifKind) {
        // makingGif is left untouched, so this call only records the choice; makeGif starts the
        // export.
        _uiState.update { it.copy(choosingGif = false, gifKindChosen = kind) }
    }

    /**
     * Clears the choice and the outcome but not makingGif or gifProgress, so an export already
     * running keeps going and later sets gifReady or gifFailed again.
     */
    fun dismissGif() {
        _uiState.update {
            it.copy(
                choosingGif = false,
                gifKindChosen = null,
                gifDestination = null,
                gifReady = null,
                gifFailed = null,
            )
        }
    }

    /** Exports a GIF of the chosen kind for artists; ignored while another export is running. */
    fun makeGif(kind: GifKind, destination: GifDestination) {
        // Without an exporter, the call does nothing and no state changes.
        val exporter = gifs ?: return
        val state = _uiState.value
        // makingGif serves as the busy flag: it is set before the coroutine starts and cleared
        // only when export returns.
        if (state.makingGif != null || !state.artist) return
        _uiState.update {
            it.copy(
                choosingGif = false,
                gifKindChosen = null,
                gifDestination = destination,
                makingGif = kind,
                gifProgress = 0f,
                gifReady = null,
                gifFailed = null,
            )
        }
        viewModelScope.launch {
            // The progress callback writes straight into the state, so gifProgress follows the
            // exporter, starting from 0f.
            val result = exporter.export(kind, noteId) { progress -> _uiState.update { it.copy(gifProgress = progress) } }
            // Any non-Success result clears gifReady and records the failed kind.
            _uiState.update {
                it.copy(
                    makingGif = null,
                    gifReady = (result as? AppResult.Success)?.value,
                    gifFailed = if (result is AppResult.Success) null else kind,
                )
            }
        }
    }

    // --- Helpers ---------------------------------------------------------------------------

    suspend fun applyRevisions(myUserId: String, list: List<Revision>) {
        revisions = list
        // Indexing the existing rows by id lets a reload keep the composites and participants that
        // were already fetched.
        val old = _uiState.value.entries.associateBy { it.revision.revisionId }
        // Resolve the other authors' names once (cache-first; a miss just omits the label).
        val names = list.map { it.authorUserId }.distinct().associateWith { authorId ->
            if (authorId == myUserId) null
            else (identity.cachedPeerProfile(authorId) as? AppResult.Success)?.value?.displayName
        }
        _uiState.update {
            it.copy(
                loading = false,
                entries = list.sortedByDescending { revision -> revision.sequence }.map { revision ->
                    val prev = old[revision.revisionId]
                    // Live when the revision's room or session had more than one author.
                    val room = revision.roomId ?: revision.liveSessionId
                    // For example, room A with revisions by u1, u2 and u1 collects the authors
                    // [u1, u2], a count of 2, so every row in A is drawn together; a room used
                    // only by u1 counts 1. roomId wins over liveSessionId, and revisions with
                    // neither are skipped.
                    val isLive = if (room != null) {
                        val authorsByRoom = LinkedHashMap<String, MutableList<String>>()
                        for (other in list.sortedWith(compareBy { r -> r.sequence })) {
                            val otherRoom = other.roomId ?: other.liveSessionId ?: continue
                            val authors = authorsByRoom.getOrPut(otherRoom) { ArrayList() }
                            if (!authors.contains(other.authorUserId)) authors.add(other.authorUserId)
                        }
                        (authorsByRoom[room]?.size ?: 0) > 1
                    } else {
                        false
                    }
                    // authorName is null for my own revisions and for peers without a cached
                    // profile.
                    RevisionEntry(
                        revision = revision,
                        compositePath = prev?.compositePath,
                        isMine = revision.authorUserId == myUserId,
                        drawnTogether = isLive,
                        authorName = names[revision.authorUserId],
                        participants = prev?.participants,
                    )
                },
            )
        }
    }

    /** Resolve one revision's participant ids (cache-first), decorated with name + avatar copy. */
    suspend fun participantsOf(revision: Revision): List<HistoryParticipant> {
        // A failed or empty contributor list falls back to the revision author alone.
        val ids = ((notes.contributors(noteId, revision.revisionId) as? AppResult.Success)?.value ?: emptyList())
            .ifEmpty { listOf(revision.authorUserId) }
        val me = (identity.cachedProfile() as? AppResult.Success)?.value
        return ids.map { userId ->
            val isMe = userId == me?.userId
            val peer = if (isMe) null else (identity.cachedPeerProfile(userId) as? AppResult.Success)?.value
            // My avatar and name come from my cached profile; a peer without a cached profile gets
            // an empty name and no avatar.
            val avatarCopyId = if (isMe) me?.avatarMediaId else peer?.avatarMediaId
            HistoryParticipant(
                userId = userId,
                displayName = (if (isMe) me?.displayName else peer?.displayName).orEmpty(),
                avatarPath = avatarCopyId?.let { (media.cachedCopy(it) as? AppResult.Success)?.value },
            )
        }
    }

    /** Hydrate composites per version from the warm cache; a miss stays unready. */
    suspend fun resolveCachedImages() {
        // Iterates a snapshot of the entries; each hit is written by id, so rows added in the
        // meantime are not covered until the next call.
        for (entry in _uiState.value.entries) {
            val path = (notes.cachedComposite(entry.revision.revisionId) as? AppResult.Success)?.value
            if (path != null) updateEntry(entry.revision.revisionId) { it.copy(compositePath = path) }
        }
    }

    /**
     * Replaces every entry whose id matches and leaves the others as they are; an unknown id
     * changes nothing.
     */
    fun updateEntry(revisionId: String, transform: (RevisionEntry) -> RevisionEntry) {
        _uiState.update { state ->
            state.copy(entries = state.entries.map { if (it.revision.revisionId == revisionId) transform(it) else it })
        }
    }
}
