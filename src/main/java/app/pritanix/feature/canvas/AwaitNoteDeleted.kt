package app.pritanix.feature.canvas

import androidx.compose.runtime.State

/**
 * Calls [onDeleted] if the note in [state] is marked deleted.
 */
internal suspend fun awaitNoteDeleted(
    onDeleted: () -> Unit,
    state: State<NoteHistoryUiState>,
) {
    // Reads the flag once without suspending; if it is false, nothing happens.
    if (state.value.noteDeleted) onDeleted()
}
