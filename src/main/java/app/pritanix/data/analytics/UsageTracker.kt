package app.pritanix.data.analytics

import app.pritanix.data.preferences.AppPreferences

import kotlinx.coroutines.CoroutineScope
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
}
