package app.pritanix.data.outbox

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException

/**
 * Background worker that drains the outbox.
 *
 * The sending logic lives in [OutboxSender.drain]; this worker only delegates
 * to it and maps the [SendOutcome] to a work result.
 */
class OutboxWorker(
  context: Context,
  params: WorkerParameters,
  private val sender: OutboxSender,
) : CoroutineWorker(context, params) {

  /**
   * A Dropped outcome is reported as success, so work that has been discarded is not scheduled
   * again.
   */
  override suspend fun doWork(): Result {
    return try {
      when (sender.drain()) {
        SendOutcome.Done, SendOutcome.Dropped -> Result.success()
        SendOutcome.Retry -> Result.retry()
      }
    } catch (e: Exception) {
      // Cancellation must propagate; otherwise a stopped worker would be turned into a retry.
      if (e is CancellationException) throw e
      println("DoodleOutbox: Outbox worker threw ${e::class.simpleName}")
      Result.retry()
    }
  }
}
