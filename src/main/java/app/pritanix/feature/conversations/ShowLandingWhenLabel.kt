/*
 * Sets landing to true when label is true; otherwise leaves it as it is.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

private suspend fun showLandingWhenLabel(
  label: Boolean,
  landing: MutableState<Boolean>,
) {
  if (label) {
    landing.value = true
  }
}
