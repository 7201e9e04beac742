/*
 * Sets preview to false whenever saving is false; while saving is true, preview keeps its value.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

private suspend fun hidePreviewWhenNotSaving(
  saving: MutableState<Boolean>,
  preview: MutableState<Boolean>,
) {
  if (!saving.value) {
    preview.value = false
  }
}
