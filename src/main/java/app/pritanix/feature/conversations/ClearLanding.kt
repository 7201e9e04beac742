/*
 * Resets the nullable landing flag to null, discarding whatever true or false value it held.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

private suspend fun clearLanding(landing: MutableState<Boolean?>) {
  landing.value = null
}
