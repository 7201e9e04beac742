package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Flickers [shown] through [reel], switching [face] to a different value on each step and
 * waiting between steps. No-op when [shown] already holds the last entry of [reel].
 */
internal suspend fun roll(
  reel: List<String>,
  shown: MutableState<String>,
  face: MutableIntState,
) {
  // An empty reel does nothing, since lastOrNull gives null.
  if (shown.value == reel.lastOrNull()) return
  reel.forEachIndexed { index, note ->
    shown.value = note
    face.intValue = run {
      val next = Random.nextInt()
      // Values at or above the current face move up by one to skip it, so the face changes on each
      // step.
      if (next < face.intValue) next else next + 1
    }
    // Wait between steps; steps past the fourth reuse the fourth delay.
    if (index < reel.lastIndex) {
      delay(CutAlign.RollStepMillis[index.coerceAtMost(3)])
    }
  }
}
