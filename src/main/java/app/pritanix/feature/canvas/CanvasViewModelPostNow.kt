/*
 * Sends the canvas draft's marks to the outbox for a note, creating that note first when neither
 * the UI state nor a live post supplies one. The draft's pending items, minus sealed ids, are
 * merged with the adoptable and alongside marks and sorted by markOrder. They are then enqueued
 * while draftWrites is held. On success it updates live and commit state, starts completePost,
 * removes the sent items from the current draft and persists. On failure it undoes only a note it
 * created itself and shows a queue-failed message.
 */
package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
import app.pritanix.domain.drawing.styles
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.note.Note
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.staging.R
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/** Queues the draft's unsealed marks together with the adoptable and alongside marks, creating a note first when there is none. */
internal suspend fun CanvasViewModel.postNow(state: CanvasUiState, livePost: Note?) {
    val draft = state.draft
    // The saved note takes precedence over the live post; when both are null, `note` stays null,
    // which the failure branch uses to tell that the target was created here.
    val note = state.note ?: livePost
    // Copied once so that clearing, undoing and completePost all use the key read on entry.
    val draftKey = this.draftKey
    createdConversationForPost = false

    // If no note could be created, nothing is sent.
    val target = note ?: createNoteForDraft(state.conversationId) ?: return

    val alongside = state.alongside
    val own = marksOf(
        pending = draft.pending,
        stickers = draft.pendingStickers,
        edits = draft.edits,
        fills = draft.pendingFills,
        styles = draft.pendingStyles,
    ).filter { it.id !in draft.sealed }
    // All five outgoing lists below are split from this one sorted list, so they share a single
    // ordering.
    val ordered = state.markOrder.sorted(own + state.adoptable + alongside)
    // Used later to drop local marks already in `ordered`, so the shown list does not hold them
    // twice.
    val sentIds = ordered.mapTo(HashSet()) { it.id }

    // Serialised with the other draft writes.
    draftWrites.withLock {
        val result = outbox.enqueueInternal(
            noteId = target.noteId,
            currentSequence = target.currentSequence,
            strokes = ordered.strokes(),
            stickers = ordered.stickers(),
            fills = ordered.fills(),
            styles = ordered.styles(),
            order = ordered.order(),
            liveSessionId = state.draft.liveSessionId,
            roomId = state.draft.roomId,
        )
        when (result) {
            is AppResult.Success -> {
                if (livePost != null || state.note?.live != null) postedLiveNote = true
                val liveNote = state.note?.takeIf { it.live != null }
                if (liveNote != null) noteRepository.finishLive(liveNote)
            }
            is AppResult.Failure -> {
                // Only a note created for this send is undone.
                if (note == null) undoCreatedNote(target, draftKey)
                _uiState.update { it.copy(message = UiText.Res(R.string.canvas_queue_failed)) }
                return
            }
        }

        // A live post without a saved note takes over the draft.
        if (livePost != null && state.note == null) {
            handedOff = true
            draftRepository.clear(draftKey)
            noteRepository.finishLive(livePost)
        }

        // Marks every sent id as committed, together with any comment ids captured for the target
        // note, or none when comments is null.
        live.committed(ordered.map { it.id }.toSet(), comments?.capturedIds(target.noteId) ?: emptySet())

        // Local marks not being sent come first and the sent ones follow in order; for example,
        // local A and B with B sent give A, then the ordered list.
        val shown = MaskEdge.localMarks(state).filter { it.id !in sentIds } + ordered
        val backgroundArgb = (draft.background as? CanvasBackground.Colour)?.argb
        // NonCancellable lets completePost finish even if viewModelScope is cancelled partway
        // through.
        viewModelScope.launch(NonCancellable) {
            completePost(target, state, shown, backgroundArgb, draftKey)
        }

        // Ids come from the snapshot `draft`, so items added to the live state after the snapshot
        // survive the filters below.
        val sentStrokes = draft.pending.map { it.strokeId }.toSet()
        val sentStickers = draft.pendingStickers.map { it.stickerId }.toSet()
        val sentFills = draft.pendingFills.map { it.fillId }.toSet()
        val sentStyles = draft.pendingStyles.map { it.editId }.toSet()
        _uiState.update { current ->
            val currentDraft = current.draft
            CanvasViewModel.withDefaultBrushes(
                current.copy(
                    draft = currentDraft.copy(
                        liveSessionId = null,
                        roomId = null,
                        pending = currentDraft.pending.filter { it.strokeId !in sentStrokes },
                        pendingStickers = currentDraft.pendingStickers.filter { it.stickerId !in sentStickers },
                        pendingFills = currentDraft.pendingFills.filter { it.fillId !in sentFills },
                        pendingStyles = currentDraft.pendingStyles.filter { it.editId !in sentStyles },
                        pendingErases = emptyList(),
                        pendingMoves = emptyList(),
                        pendingRecolours = emptyList(),
                        dismissed = currentDraft.dismissed + (state.adoptable + alongside).map { it.id },
                    ),
                    postGeneration = current.postGeneration + 1,
                    message = null,
                )
            )
        }
        // Still inside the lock, so the saved draft matches the state just written.
        persist()
    }
}
