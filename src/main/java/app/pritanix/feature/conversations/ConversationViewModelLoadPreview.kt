/*
 * Prefetches one listed note's preview and contributors, abandoning the work once the caller's
 * generation is stale or the note is no longer the current revision; concurrent prefetches are
 * bounded by previewSemaphore, which is released in finally.
 */
package app.pritanix.feature.conversations

import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.note.Note

/** Revision-checked preview prefetch for one listed note. */
internal suspend fun ConversationViewModel.loadPreview(
    generation: Long,
    listed: Note,
) {
    if (generation != previewGeneration) return

    val repo = notes as NoteRepositoryImpl
    val cached = repo.cachedNote(listed.noteId)
    // Cached sequence 7 against listed 6 picks the cached note, and so does an equal sequence; a
    // failed or null cache read falls back to the listed note.
    val freshest = when {
        cached is AppResult.Success &&
            cached.value != null &&
            cached.value.currentSequence >= listed.currentSequence -> cached.value

        else -> listed
    }
    if (!isCurrentRevision(freshest)) return

    val semaphore = previewSemaphore
    semaphore.acquire()
    try {
        // Rechecked after acquire, since waiting for a permit may outlast the generation or the
        // revision.
        if (generation != previewGeneration || !isCurrentRevision(freshest)) return
        val noteId = freshest.noteId
        repo.prefetch(noteId)
        loadContributors(freshest, generation)
    } finally {
        semaphore.release()
    }
}
