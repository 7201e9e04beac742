package app.pritanix.feature.canvas

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import app.pritanix.core.ui.guide.GuideHost
import kotlinx.coroutines.delay

/** Watches for 20 s of quiet to offer the tutorials, then hides them after 10 s. */
private suspend fun runIdleHint(
  host: GuideHost,
  lastTouch: LongArray,
  allowed: Boolean,
  visible: MutableState<Boolean>,
  offered: MutableState<Boolean>,
) {
  var shownAt = 0L
  while (true) {
    // Polling every 500 ms means show and hide can land up to half a second late.
    delay(500)
    val elapsed = SystemClock.elapsedRealtime()
    // A showing guide card counts as activity.
    if (host.cardShowing) lastTouch[0] = elapsed
    when {
      // When not allowed, the offer is not shown at all.
      !allowed -> visible.value = false
      // Hide the offer 10 s after it appeared.
      visible.value && elapsed - shownAt >= 10_000L -> visible.value = false
      // Once offered is set, later quiet spells never show the offer again.
      !offered.value && elapsed - lastTouch[0] >= 20_000L -> {
        offered.value = true
        visible.value = true
        shownAt = elapsed
      }
    }
  }
}
