/*
 * Resolves a preview for one listed note in two passes: a quick one from pending or cached
 * composites, then one under a previewSemaphore permit that fetches the revision composite. A
 * strictly newer cached note first replaces the listed copy in the UI list, and the generation is
 * checked again before each state change.
 */
package app.pritanix.feature.conversations

import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.note.Note

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withPermit

internal suspend fun ConversationViewModel.loadPreviewForNote(generation: Long, listed: Note) {
    // Work queued for an older preview generation is dropped.
    if (generation != previewGeneration) return
    // Throws ClassCastException if notes is not a NoteRepositoryImpl.
    val impl = notes as NoteRepositoryImpl

    val cachedLatest = (impl.cachedNote(listed.noteId) as? AppResult.Success<*>)?.value as Note?
    val current =
        if (cachedLatest != null && cachedLatest.currentSequence >= listed.currentSequence) cachedLatest else listed
    val noteId = current.noteId

    if (current.currentSequence > listed.currentSequence) {
        _uiState.update { state ->
            if (generation != previewGeneration) return@update state
            val replacedIndex = state.notes.indexOfFirst { it.noteId == listed.noteId }
            if (replacedIndex < 0) return@update state
            // The update lambda may rerun, so this skips the swap if the list already holds an
            // equal or newer sequence.
            if (state.notes[replacedIndex].currentSequence >= current.currentSequence) return@update state
            val mid = state.notes.filter { it.noteId != listed.noteId }
            // Re-sorting by updatedAt may move the replaced note to a new position.
            state.copy(notes = (mid + current).sortedByDescending { it.updatedAt })
        }
    }

    // Fast preview: pending plaintext first (only while the note has
    // pending, unblocked messages), then the cached composite of the
    // current revision, then any pending composite.
    val s = _uiState.value
    val pendingComposite: String? =
        if ((s.pendingByNote[noteId] ?: 0) > 0 && !s.blockedNotes.contains(noteId)) {
            (impl.pendingComposite(noteId) as? AppResult.Success<*>)?.value as String?
        } else null

    val cachedRevisionIdForComposite = current.currentRevisionId
    val cachedComposite: String? =
        if (pendingComposite == null && cachedRevisionIdForComposite != null) {
            (impl.cachedComposite(cachedRevisionIdForComposite) as? AppResult.Success<*>)?.value as String?
        } else null

    // This last fallback reads the pending composite even when the pending count is zero or the
    // note is blocked.
    val preview = pendingComposite
        ?: cachedComposite
        ?: (impl.pendingComposite(noteId) as? AppResult.Success<*>)?.value as String?

    if (preview != null) {
        if (generation == previewGeneration && isCurrentRevision(current)) {
            publishCurrentPreview(current, preview)
        }
    }

    // Under the semaphore: keep the pending plaintext if there was one,
    // else load the revision's composite, falling back to the pending one.
    val previewVal = previewSemaphore.withPermit {
        if (generation != previewGeneration) return@withPermit null
        if (!isCurrentRevision(current)) return@withPermit null
        // Pending plaintext wins and skips the repository fetch.
        if (pendingComposite != null) return@withPermit pendingComposite
        val revisionId = current.currentRevisionId
        val composite = if (revisionId != null) {
            (impl.composite(noteId, revisionId) as? AppResult.Success<*>)?.value as String?
        } else null
        return@withPermit composite
            ?: (impl.pendingComposite(noteId) as? AppResult.Success<*>)?.value as String?
    }

    // This may publish the same string as the fast pass.
    if (generation == previewGeneration && isCurrentRevision(current)) {
        val resolved = previewVal
        if (resolved != null) publishCurrentPreview(current, resolved)
    }
}
