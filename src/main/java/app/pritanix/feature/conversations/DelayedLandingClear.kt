/*
 * Waits one second and then sets landing to null, but only if it held a value when called; a value
 * set during the wait is still cleared.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun delayedLandingClear(landing: MutableState<Int?>) {
  if (landing.value != null) {
    delay(1_000L)
    landing.value = null
  }
}
