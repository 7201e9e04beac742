/*
 * Calls the callback held in saving with the current preview flag, reading both when it runs.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

private suspend fun forwardPreview(
  saving: MutableState<(Boolean) -> Unit>,
  preview: MutableState<Boolean>,
) {
  saving.value(preview.value)
}
