package app.pritanix.data.analytics

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import app.pritanix.data.preferences.AppPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UsageTracker @Inject constructor(
    val recorder: UsageRecorderImpl,
    private val preferences: AppPreferences,
    private val scheduler: WorkManagerUsageScheduler,
    private val gauges: UsageGauges,
    val scope: CoroutineScope,
) {
    private var started = false

    /**
     * Reading of the observer's millisecond clock at the last onStart, or 0 before any start.
     */
    var sessionStartedAt = 0L

    /**
     * Records only while usage sharing is on, measures app sessions with [now], and queues the
     * daily upload. A second call does nothing.
     */
    fun start(now: () -> Long) {
        if (started) return
        started = true
        scope.launch {
            preferences.usageSharing.collect { recorder.enabled = it == true }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(UsageTrackerObserver(this, now))
        scheduler.workManager.enqueueUniquePeriodicWork(
            "usage-daily",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<UsageWorker>(1, TimeUnit.DAYS).setConstraints(scheduler.online).build(),
        )
    }

    /** Records the gauges and writes what is pending. */
    suspend fun snapshot() {
        gauges.record()
        recorder.flush()
    }
}
