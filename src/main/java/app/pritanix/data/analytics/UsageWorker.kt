/*
 * Hilt builds this worker with a UsageReporter, and each WorkManager run hands it the device's
 * current date and turns its boolean outcome into success or retry.
 */
package app.pritanix.data.analytics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.hilt.work.HiltWorker
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.LocalDate

/** WorkManager entry for the usage job — runs [UsageReporter] for today and retries on failure. */
@HiltWorker
internal class UsageWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted parameters: WorkerParameters,
    private val reporter: UsageReporter,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        // This is read on every attempt, so a retry after midnight reports the new day.
        val today = LocalDate.now()
        return if (reporter.run(today)) Result.success() else Result.retry()
    }
}
