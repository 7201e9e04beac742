/*
 * Turns the preview on while writing is non-null or the image tool is active; it never turns the
 * preview off.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import app.pritanix.feature.canvas.CanvasUiState

private suspend fun showPreviewWhileWriting(
  saving: MutableState<CanvasUiState>,
  preview: MutableState<Boolean>,
) {
  if (saving.value.writing != null || saving.value.imageTool) {
    preview.value = true
  }
}
