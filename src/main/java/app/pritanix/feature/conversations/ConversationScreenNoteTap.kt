package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.viewModelScope

import app.pritanix.core.ui.nibi.OpeningPicture
import app.pritanix.domain.note.Note

import kotlinx.coroutines.launch

// Tap on a note card. Notes being deleted ignore it. Kind 0 first retries a note
// that still has pending edits; otherwise the note's update is dismissed and the
// note (or, when inaccessible, its history) is opened.
class ConversationScreenNoteTap private constructor(
  private val kind: Int,
  private val note: Note,
  private val inaccessible: Boolean,
  private val viewModel: ConversationViewModel,
  private val onOpenHistory: (String, String?) -> Unit,
  private val onOpenNote: (String) -> Unit,
  private val stateDelegate: MutableState<ConversationUiState>,
) : (ImageBitmap?) -> Unit {

  /**
   * Passing inaccessible before viewModel builds kind 0, which may resend pending edits.
   */
  constructor(
    note: Note,
    inaccessible: Boolean,
    viewModel: ConversationViewModel,
    onOpenHistory: (String, String?) -> Unit,
    onOpenNote: (String) -> Unit,
    stateDelegate: MutableState<ConversationUiState>,
  ) : this(0, note, inaccessible, viewModel, onOpenHistory, onOpenNote, stateDelegate)

  /**
   * Passing viewModel before inaccessible builds kind 1, which never resends and goes straight to
   * dismissing and opening.
   */
  constructor(
    note: Note,
    viewModel: ConversationViewModel,
    inaccessible: Boolean,
    onOpenHistory: (String, String?) -> Unit,
    onOpenNote: (String) -> Unit,
    stateDelegate: MutableState<ConversationUiState>,
  ) : this(1, note, inaccessible, viewModel, onOpenHistory, onOpenNote, stateDelegate)

  override fun invoke(bitmap: ImageBitmap?) {
    val state = stateDelegate.value
    val id = note.noteId
    if (id in state.deletingIds) return
    // A missing pending count counts as zero. Inaccessible notes skip the resend and open their
    // history instead.
    if (kind == 0 && (state.pendingByNote[id] ?: 0) > 0 && !inaccessible) {
      viewModel.viewModelScope.launch { viewModel.resendPending(id) }
      return
    }
    viewModel.noteUpdates.dismiss(id)
    if (inaccessible) onOpenHistory(id, null) else {
      // The card's picture is handed to the opening note.
      OpeningPicture.handed = bitmap?.let { id to it }
      onOpenNote(id)
    }
  }

}
