package app.pritanix.feature.canvas

import androidx.compose.runtime.ExperimentalComposeApi
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.monotonicFrameClock
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay

/**
 * Walks [progress] from 0→1 over 4.5 s of frames, then waits a second before calling
 * [onFinished]. Does nothing unless [ready].
 */
@OptIn(ExperimentalComposeApi::class)
internal suspend fun runReplayProgress(ready: Boolean, progress: MutableFloatState, onFinished: () -> Unit) {
  if (!ready) return
  val clock = coroutineContext.monotonicFrameClock
  val start = clock.withFrameNanos { it }
  while (progress.floatValue < 1f) {
    val now = clock.withFrameNanos { it }
    // Elapsed frame time over 4.5 s, capped at 1 so the loop ends; for example, 2.25 s elapsed
    // gives 0.5.
    progress.floatValue = ((now - start) / 4.5e9f).coerceAtMost(1f)
  }
  delay(1_000L)
  onFinished()
}
