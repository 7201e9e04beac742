/*
 * Handles the dismiss actions of a note card by working on the view model directly. Kind 0 edits
 * the selection in _uiState with an atomic update. Any other kind starts fetchHistory in
 * viewModelScope and records the job in historyJobs under an "id:revision" key, removing it when
 * the job finishes.
 */
package app.pritanix.feature.conversations

import androidx.lifecycle.viewModelScope

import app.pritanix.domain.note.Note

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Kind 0 toggles the note in the selection; any other kind loads the note's
// history, at most one load per note revision at a time.
class ConversationScreenNoteDismiss(
  private val viewModel: ConversationViewModel,
  private val note: Note,
  private val kind: Int,
) : () -> Unit {

  override fun invoke() {
    when (kind) {
      0 -> {
        val id = note.noteId
        val uiState = viewModel._uiState
        // Notes that are being deleted cannot be selected or deselected.
        if (id !in uiState.value.deletingIds) {
          uiState.update { current ->
            current.copy(
              selection = if (id in current.selection) current.selection - id else current.selection + id,
            )
          }
        }
      }
      else -> {
        val id = note.noteId
        val historyJobs = viewModel.historyJobs
        val latest = viewModel._uiState.value.notes.firstOrNull { it.noteId == id }
        // Notes with a sequence of 1 or less have no earlier revisions, so nothing is loaded.
        if (latest != null && latest.currentSequence > 1) {
          val generation = viewModel.previewGeneration
          // For example, note n1 at revision r3 gives "n1:r3", and a null revision gives "n1:".
          val key = id + ":" + (latest.currentRevisionId ?: "")
          val running = historyJobs[key]
          if (running == null || !running.isActive) {
            val job = viewModel.viewModelScope.launch {
              viewModel.fetchHistory(id, latest, generation)
            }
            // The entry is removed only if it still holds this job, so a newer job stored under
            // the same key is kept.
            job.invokeOnCompletion {
              if (viewModel.historyJobs[key] === job) viewModel.historyJobs.remove(key)
            }
            historyJobs[key] = job
          }
        }
      }
    }
  }

}
