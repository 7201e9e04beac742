package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// While expanded, a tap only collapses; otherwise, unless busy, it picks the note,
// going through the view model first when an action is set.
class ConversationScreenLambda5(
  private val dismissing: Boolean,
  private val expanded: MutableState<Boolean>,
  private val busy: Boolean,
  private val action: ((Any?, Any?, Any?) -> Unit)?,
  private val onPick: (String) -> Unit,
  private val noteId: String,
  private val scope: CoroutineScope,
  private val uiState: MutableState<ConversationUiState>,
  private val viewModel: ConversationViewModel,
) : () -> Unit {
  override fun invoke() {
    if (dismissing) {
      expanded.value = false
      return
    }
    // A tap while busy is dropped, not queued.
    if (busy) return
    uiState.value
    if (action == null) onPick(noteId) else scope.launch {
      // prepareContribution finishes before the menu collapses and onPick runs, so onPick only
      // sees a note that is already prepared.
      viewModel.prepareContribution(noteId)
      expanded.value = false
      onPick(noteId)
    }
  }

}
