/*
 * Background job for a revoked group: it reads a conversation id from its input data, marks that
 * conversation inaccessible in the repository, then calls conversations() to reload the list. It
 * returns success on both paths, so WorkManager never schedules a retry.
 */
package app.pritanix.data.push

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.pritanix.data.repository.ConversationRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class GroupAccessRevokedWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted parameters: WorkerParameters,
    val conversations: ConversationRepository,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val conversationId = inputData.getString("conversationId").orEmpty()
        // A missing or blank id ends the job as a success, not a failure.
        if (conversationId.isBlank()) return Result.success()
        (conversations as ConversationRepositoryImpl).markInaccessible(conversationId)
        // Reload the conversation list after marking the group inaccessible
        (conversations as ConversationRepositoryImpl).conversations()
        return Result.success()
    }
}
