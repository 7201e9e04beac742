package app.pritanix.feature.canvas

import androidx.compose.runtime.State

/**
 * Calls [onDeleted] if the canvas in [ui] is marked deleted.
 */
internal suspend fun awaitCanvasDeleted(
    onDeleted: () -> Unit,
    ui: State<CanvasUiState>,
) {
    // Reads the flag once without suspending; if it is false, nothing happens.
    if (ui.value.deleted) onDeleted()
}
