package app.pritanix.data.outbox

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.hilt.work.HiltWorker
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.CancellationException

/**
 * Background worker that drains the outbox.
 *
 * The sending logic lives in [OutboxSender.drain]; this worker only delegates
 * to it and maps the [SendOutcome] to a work result.
 */
@HiltWorker
class OutboxWorker @AssistedInject constructor(
  @Assisted context: Context,
  @Assisted params: WorkerParameters,
  private val sender: OutboxSender,
) : CoroutineWorker(context, params) {

  /**
   * NOTHING_TO_DO is reported as success like DRAINED, so an empty outbox is not scheduled
   * again.
   */
  override suspend fun doWork(): Result {
    return try {
      when (sender.drain()) {
        SendOutcome.DRAINED, SendOutcome.NOTHING_TO_DO -> Result.success()
        SendOutcome.RETRY -> Result.retry()
      }
    } catch (e: Exception) {
      // Cancellation must propagate; otherwise a stopped worker would be turned into a retry.
      if (e is CancellationException) throw e
      println("DoodleOutbox: Outbox worker threw ${e::class.simpleName}")
      Result.retry()
    }
  }
}
