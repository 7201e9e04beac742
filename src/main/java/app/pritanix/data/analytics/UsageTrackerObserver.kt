/*
 * Turns process lifecycle events into session metrics on the shared UsageTracker. onStart stamps
 * the start time, and onStop records a session count, total seconds and a histogram sample from
 * it. It then launches a snapshot on the tracker's scope, because lifecycle callbacks cannot
 * suspend. All other callbacks do nothing.
 */
package app.pritanix.data.analytics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.pritanix.domain.analytics.UsageHistogram

import kotlinx.coroutines.launch

internal class UsageTrackerObserver(
    private val tracker: UsageTracker,
    private val now: () -> Long,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) = Unit

    override fun onStart(owner: LifecycleOwner) {
        tracker.sessionStartedAt = now()
    }

    override fun onResume(owner: LifecycleOwner) = Unit

    override fun onPause(owner: LifecycleOwner) = Unit

    override fun onStop(owner: LifecycleOwner) {
        // Session length in whole seconds, never negative.
        val elapsed = ((now() - tracker.sessionStartedAt) / 1_000).coerceAtLeast(0)
        tracker.recorder.count("sessions")
        tracker.recorder.count("app_seconds", elapsed)
        tracker.recorder.observe(UsageHistogram.SESSION_SECONDS, elapsed)
        tracker.scope.launch { tracker.snapshot() }
    }

    override fun onDestroy(owner: LifecycleOwner) = Unit
}
