package app.pritanix.feature.widget

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetChange
import app.pritanix.domain.widget.WidgetContentSource
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Refreshes widget content. Receives the conversation id, the changed note id and flags via
 * `inputData`, builds a [WidgetUpdater] and dispatches `update`; a `true` result asks for a retry.
 */
@HiltWorker
public class WidgetRefreshWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted params: WorkerParameters,
    private val content: WidgetContentSource,
    private val conversations: ConversationRepository,
    private val notes: NoteRepository,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Without a "noteId" extra no change is passed on; missing flags default to false, and
        // collaborative is always false for this worker.
        val changed = inputData.getString("noteId")?.let { id ->
            WidgetChange(
                noteId = id,
                isNewNote = inputData.getBoolean("isNewNote", false),
                byMe = inputData.getBoolean("byMe", false),
                collaborative = false,
            )
        }
        val item = WidgetUpdater(
            context = context,
            content = content,
            conversations = conversations,
            notes = notes,
        )
        // May be null when the input carries no conversation id.
        val changedConv = inputData.getString("conversationId")
        val retry = item.update(changedConversationId = changedConv, changedNote = changed, fromBackground = true)
        // A true result from update asks WorkManager to retry, while false completes the work.
        return if (retry) Result.retry() else Result.success()
    }
}
