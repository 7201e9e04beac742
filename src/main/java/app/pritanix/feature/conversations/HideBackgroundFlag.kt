/*
 * Turns the preview flag off when the canvas state held in saving reports that no background is
 * needed; it never turns the flag on.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import app.pritanix.feature.canvas.CanvasUiState

private suspend fun hideBackgroundFlag(
  saving: MutableState<CanvasUiState>,
  preview: MutableState<Boolean>,
) {
  if (!saving.value.needsBackground) {
    preview.value = false
  }
}
