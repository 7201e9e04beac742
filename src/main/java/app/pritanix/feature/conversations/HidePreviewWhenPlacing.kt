/*
 * Hides the preview only while a sticker is being placed, no writing is in progress and the image
 * tool is off; any other canvas state leaves preview unchanged.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import app.pritanix.feature.canvas.CanvasUiState

private suspend fun hidePreviewWhenPlacing(
  saving: MutableState<CanvasUiState>,
  preview: MutableState<Boolean>,
) {
  if (saving.value.placingSticker && saving.value.writing == null && !saving.value.imageTool) {
    preview.value = false
  }
}
