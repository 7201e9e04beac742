/*
 * Brings local note data up to date in the background after a push event. It reads conversationId,
 * noteId and eventType from its input data, and each one becomes an empty string when it is
 * absent. A deletion event forgets the note locally, reloads the conversation's notes and
 * refreshes its widgets. Any other event reloads the notes, syncs the note session and fetches the
 * composite for the current revision. It then enqueues a widget refresh that carries the pushed
 * change. WorkManager is asked to retry only when the forget fails or the sync fails while
 * offline; every other path reports success.
 */
package app.pritanix.data.push

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetRefreshScheduler
import app.pritanix.feature.widget.WorkManagerWidgetRefreshScheduler
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class NotePushSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted parameters: WorkerParameters,
    private val notes: NoteRepository,
    private val widgets: WidgetRefreshScheduler,
) : CoroutineWorker(appContext, parameters) {
    override suspend fun doWork(): Result {
        val conversationId = inputData.getString("conversationId").orEmpty()
        val noteId = inputData.getString("noteId").orEmpty()
        val eventType = inputData.getString("eventType").orEmpty()
        // Deletion is matched by exact string, so any other value, including an empty one, takes
        // the sync path below.
        if (eventType == "NOTE_DELETED") {
            // Purge the note locally first; a failure here retries the work.
            if (noteId.isNotBlank() && (notes as NoteRepositoryImpl).forget(noteId) is AppResult.Failure) return Result.retry()
            if (conversationId.isNotBlank()) {
                (notes as NoteRepositoryImpl).notes(conversationId)
                (widgets as WorkManagerWidgetRefreshScheduler).refresh(conversationId)
            }
            return Result.success()
        }
        // Refresh the conversation's notes before fetching the note's current revision.
        if (conversationId.isNotBlank()) {
            (notes as NoteRepositoryImpl).notes(conversationId)
        }
        if (noteId.isNotBlank()) {
            when (val result = (notes as NoteRepositoryImpl).syncNoteSession(noteId)) {
                is AppResult.Success -> result.value.note.currentRevisionId?.let { revisionId ->
                    (notes as NoteRepositoryImpl).composite(noteId, revisionId)
                }
                is AppResult.Failure -> if (result.error is DomainError.Offline) return Result.retry()
            }
        }
        if (conversationId.isNotBlank()) {
            // With no note id, the refresh is enqueued without a change; otherwise pushedChange
            // builds one from the note id and the event type.
            if (noteId.isBlank()) (widgets as WorkManagerWidgetRefreshScheduler).enqueue(conversationId, null)
            else (widgets as WorkManagerWidgetRefreshScheduler).enqueue(conversationId, pushedChange(noteId, eventType))
        }
        return Result.success()
    }
}
