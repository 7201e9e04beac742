/*
 * Hides the landing flag when label is false; a true label leaves it untouched.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

private suspend fun hideLandingUnlessLabel(
  label: Boolean,
  landing: MutableState<Boolean>,
) {
  if (!label) {
    landing.value = false
  }
}
