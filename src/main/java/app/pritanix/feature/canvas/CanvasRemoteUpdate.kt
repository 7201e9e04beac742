package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.pritanix.data.push.InMemoryNoteUpdateBus
import app.pritanix.domain.error.AppResult
import app.pritanix.staging.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Follows the pushed updates of the open note [noteId]: a deletion unloads the page, a removed
 * revision (or any change while sharing live) reloads it at once, and a newer revision from
 * someone else is offered unless it was declined.
 */
internal suspend fun CanvasViewModel.followUpdates(noteUpdates: InMemoryNoteUpdateBus, noteId: String) {
    noteUpdates.updates.collect { updates ->
        val update = updates[noteId] ?: return@collect
        val revisionId = update.revisionId
        when (update.eventType) {
            "NOTE_DELETED" -> {
                noteUpdates.dismiss(noteId)
                _uiState.update { it.copy(loaded = false) }
            }
            "NOTE_DELIVERED" -> Unit
            "REVISION_REMOVED" -> {
                noteUpdates.dismiss(noteId)
                reloadKeepingPending(noteId)
            }
            else -> {
                val state = _uiState.value
                if (state.sharing) {
                    noteUpdates.dismiss(noteId)
                    reloadKeepingPending(noteId)
                } else if (revisionId != declinedRevisionId) {
                    val note = state.note
                    if (note != null && revisionId.isNotBlank() && note.currentRevisionId != revisionId) {
                        _uiState.update { it.copy(remoteUpdate = RemoteUpdate(noteId, revisionId, update.senderDisplayName)) }
                    } else {
                        noteUpdates.dismiss(noteId)
                    }
                }
            }
        }
    }
}

/** Reads [noteId] (else the open note) again and paints it; the page's unsent work stays on top. */
internal suspend fun CanvasViewModel.reloadKeepingPending(noteId: String?) {
    val id = noteId ?: _uiState.value.note?.noteId ?: return
    val content = (noteRepository.note(id) as? AppResult.Success)?.value ?: return
    applyNoteContent(content, _uiState.value.draft, authorUserId)
}

/** The offered revision is shown: the note is read again, the page's unsent work kept on top. */
internal fun CanvasViewModel.showRemoteUpdate() {
    val note = _uiState.value.note ?: return
    _uiState.update { it.copy(remoteUpdate = null) }
    viewModelScope.launch {
        noteUpdates?.dismiss(note.noteId)
        reloadKeepingPending(note.noteId)
    }
}

/** The offered revision is declined: it is not offered again. */
internal fun CanvasViewModel.declineRemoteUpdate() {
    val update = _uiState.value.remoteUpdate ?: return
    declinedRevisionId = update.revisionId
    noteUpdates?.dismiss(update.noteId)
    _uiState.update { it.copy(remoteUpdate = null) }
}

/** A newer revision of the open note, offered to show or to leave. */
@Composable
internal fun RemoteUpdatePrompt(state: CanvasUiState, viewModel: CanvasViewModel) {
    val update = state.remoteUpdate ?: return
    Row(Modifier.fillMaxWidth().background(Color(0xFFE8F5E9)).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.canvas_remote_update, update.fromDisplayName), Modifier.weight(1f))
        TextButton(onClick = viewModel::declineRemoteUpdate) { Text(stringResource(R.string.common_not_now)) }
        TextButton(onClick = viewModel::showRemoteUpdate) { Text(stringResource(R.string.canvas_remote_update_show)) }
    }
}
