/*
 * Sets the landing flag to false unconditionally, whatever its current value.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

private suspend fun hideLandingAgain(landing: MutableState<Boolean>) {
  landing.value = false
}
