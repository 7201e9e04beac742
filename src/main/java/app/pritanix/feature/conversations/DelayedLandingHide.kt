/*
 * Waits three seconds and then sets landing to false, but only if it was true when called; setting
 * it true again during the wait does not stop this.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun delayedLandingHide(landing: MutableState<Boolean>) {
  if (landing.value) {
    delay(3_000L)
    landing.value = false
  }
}
