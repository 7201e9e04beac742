package app.pritanix.data.note

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.repository.appResultOf
import app.pritanix.data.repository.toDomain
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.note.Note
import app.pritanix.domain.note.LiveNote
import app.pritanix.domain.note.LiveNotes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Creates live notes, holds and releases the live-note lease on the control plane, and
 * exposes the notes being drawn and the ended-note cue from [LiveNotesStore].
 *
 * [release] runs on this instance's own [scope], never the caller's, so the request is
 * still sent when the caller's scope is cancelled.
 */
@Singleton
class LiveNotesImpl @Inject constructor(
    private val api: ControlPlaneApi,
    private val store: LiveNotesStore,
) : LiveNotes {
    /**
     * Owner of the fire-and-forget work launched by this instance. [SupervisorJob] keeps one
     * failed item from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val drawing: StateFlow<Map<String, List<LiveNote>>> = store.drawing
    override val ended: Flow<String> = store.ended

    override suspend fun start(
        conversationId: String,
        backgroundMediaId: String?,
        backgroundColor: Int?,
    ): AppResult<Note> = appResultOf(Dispatchers.IO) {
        api.createNote(
            conversationId,
            CreateNoteRequestDto(
                backgroundMediaId = backgroundMediaId,
                backgroundColor = backgroundColor,
                live = true,
            ),
        ).toDomain()
    }

    /**
     * Fire on its own scope so the release request is not dropped when the caller's scope is
     * cancelled. Failures are swallowed.
     */
    override fun release(noteId: String, posting: Boolean, discarded: Boolean) {
        scope.launch {
            runCatching {
                // Each flag is sent as "1" when true and as null otherwise, never "0".
                api.releaseLiveNote(
                    noteId,
                    posting = if (posting) "1" else null,
                    discard = if (discarded) "1" else null,
                )
            }
        }
    }

    override suspend fun hold(noteId: String): AppResult<Unit> = appResultOf(Dispatchers.IO) { api.holdLiveNote(noteId); Unit }

    /** Removes the note from its conversation's list and emits its id as ended. */
    override fun end(conversationId: String, noteId: String) {
        // update may re-run this block if another write lands first, so it must stay free of side
        // effects.
        store.state.update {
            val next = (it[conversationId] ?: emptyList()).filterNot { note -> note.noteId == noteId }
            when {
                // An emptied list drops the conversation's key, so drawing never holds an empty
                // list. An unknown conversation id leaves the map unchanged.
                next.isEmpty() -> it - conversationId
                it.isEmpty() -> mapOf(conversationId to next)
                else -> it + (conversationId to next)
            }
        }
        // Emitted even when no entry was removed, so ending an unknown note still sends the cue.
        store.endings.tryEmit(noteId)
    }

    /** Records the note as being drawn, replacing any earlier entry with the same id. */
    override fun started(note: LiveNote) {
        store.state.update {
            val prior = it[note.conversationId] ?: emptyList()
            // Filtering before appending keeps one entry per id and moves a restarted note to the
            // end of the list.
            val next = prior.filterNot { existing -> existing.noteId == note.noteId } + note
            if (it.isEmpty()) mapOf(note.conversationId to next) else it + (note.conversationId to next)
        }
    }

}
