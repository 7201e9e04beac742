package app.pritanix.feature.widget

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.repository.ConversationRepositoryImpl
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.WidgetContentSourceImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetContentSource
import app.pritanix.domain.stylus.SPenEvent
import app.pritanix.spen.SPenLifecycle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State of the widget entry screen: which Note is shown, its picture, and whether it
 * still belongs to its Conversation.
 *
 * Reads go through the repositories' cache first: a Note the phone cannot currently
 * reach never reads as "does not belong" on the strength of a dropped connection.
 */
@HiltViewModel
class WidgetEntryViewModel @Inject constructor(
    private val content: WidgetContentSource,
    private val notes: NoteRepository,
    private val conversations: ConversationRepository,
    private val widgetPicture: GlanceWidgetShownPicture,
    lifecycle: SPenLifecycle,
) : ViewModel() {

    /**
     * Emits Unit for each Inserted event; all other pen events are dropped.
     */
    val penInserted: Flow<Unit> = lifecycle.events
        .filter { it == SPenEvent.INSERTED }
        .map { }

    private val _uiState = MutableStateFlow(WidgetEntryUiState(null, null, false, false, true, false))
    val uiState: StateFlow<WidgetEntryUiState> = _uiState.asStateFlow()

    /**
     * Whether [noteId] still belongs to [conversationId].
     *
     * Works on the Note item alone: a Note may be reclassified to another Conversation.
     */
    suspend fun belongs(noteId: String, conversationId: String): Boolean {
        // A cached Note is decisive.
        val cached = (notes as NoteRepositoryImpl).cachedNote(noteId)
        if (cached is AppResult.Success) {
            // A Success holding null means no cached Note, so it falls through to the fetch.
            cached.value?.let { return it.conversationId == conversationId }
        }

        return when (val result = notes.fetchNote(noteId)) {
            is AppResult.Success -> result.value.conversationId == conversationId
            is AppResult.Failure -> {
                val error = result.error
                // Reachable and says 404: the Note is gone, which is not our Conversation.
                if (error is DomainError.Service && error.status == 404) false
                else true // any other failure keeps the Note
            }
        }
    }

    /**
     * The cached composite picture of the Note's current revision, or null.
     */
    suspend fun cachedPicture(noteId: String): String? {
        val cached = (notes as NoteRepositoryImpl).cachedNote(noteId)
        val note = (if (cached is AppResult.Success) cached.value else null) ?: return null
        val revisionId = note.currentRevisionId ?: return null
        val composite = notes.cachedComposite(revisionId)
        return if (composite is AppResult.Success) composite.value else null
    }

    /**
     * Loads the Note to show for [conversationId], preferring [tappedNoteId], then its
     * picture, then whether it still belongs to the Conversation.
     */
    fun load(conversationId: String, tappedNoteId: String?) {
        viewModelScope.launch {
            val cached = (conversations as ConversationRepositoryImpl).cachedConversations()
            val known = if (cached is AppResult.Success) cached.value else null
            // A cached entry for this Conversation flagged inaccessible stops loading; with no
            // cached entry the list is fetched, and one without it stops loading too. A failed
            // fetch carries on.
            val fetched = if (known?.any { it.conversationId == conversationId } == true) null
            else (conversations.conversations() as? AppResult.Success)?.value
            val inaccessible = known?.firstOrNull { it.conversationId == conversationId }?.inaccessible == true ||
                fetched?.none { it.conversationId == conversationId } == true
            if (inaccessible) {
                _uiState.update { it.copy(conversationGone = true, loading = false) }
                return@launch
            }

            val resolved = (content as WidgetContentSourceImpl).resolve(conversationId, null)
            val widgetContent = if (resolved is AppResult.Success) resolved.value else null
            // A tapped Note wins even when resolve failed.
            val noteId = tappedNoteId ?: widgetContent?.noteId
            if (noteId == null) {
                _uiState.update {
                    // Reported as nothing pinned only when nothing was tapped and resolve
                    // succeeded, so a failed resolve does not read as empty.
                    it.copy(loading = false, empty = tappedNoteId == null && resolved is AppResult.Success)
                }
                return@launch
            }

            // update may rerun this block if the state changes meanwhile, repeating the picture
            // lookups.
            _uiState.update { state ->
                // Shown picture first, then the resolved content's preview for this Note, then the cache.
                val picture = widgetPicture.previewFor(conversationId, noteId)
                    ?: widgetContent?.previewPath?.takeIf { widgetContent.noteId == noteId }
                    ?: cachedPicture(noteId)
                state.copy(noteId = noteId, previewPath = picture)
            }

            // loading stays true until the belonging check finishes.
            _uiState.update { it.copy(unavailable = !belongs(noteId, conversationId), loading = false) }
        }
    }
}
