/*
 * Stores the user's usage-sharing choice and exposes it as a flow. On opt-out it enqueues a
 * one-off UsageWorker that needs the network, so pending work is handled soon rather than waiting
 * for the daily run.
 */
package app.pritanix.data.analytics

import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest

import app.pritanix.data.preferences.AppPreferences

import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UsageSharingImpl @Inject constructor(
    private val preferences: AppPreferences,
    private val scheduler: WorkManagerUsageScheduler,
) {
    val shared = preferences.usageSharing

    suspend fun set(enabled: Boolean) {
        preferences.setUsageSharingSynced(enabled)
        // Opting out queues a prompt run of the usage worker once online.
        if (!enabled) {
            // REPLACE keeps only the latest opt-out request. Retries back off exponentially,
            // starting at five minutes.
            scheduler.workManager.enqueueUniqueWork(
                "usage-soon",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(UsageWorker::class.java)
                    .setConstraints(scheduler.online)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
                    .build(),
            )
        }
    }
}
