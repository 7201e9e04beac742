/*
 * Clears the preview and resets the saving flag, but only while saving is true; otherwise both
 * keep their values.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

private suspend fun clearSavingPreview(
  saving: MutableState<Boolean>,
  preview: MutableState<Any?>,
) {
  if (saving.value) {
    preview.value = null
    saving.value = false
  }
}
