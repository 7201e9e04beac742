/*
 * Fills the conversations grid in a fixed order: notes being drawn live, then at most one
 * in-progress slot, then the published notes. The order of the item calls is the order on screen.
 * The live items use the "live-" key prefix, so they can share an id with a published note without
 * a key clash.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class ConversationScreenLambda4(
  private val progress: InProgress?,
  private val state: MutableState<ConversationUiState>,
  private val inaccessible: Boolean,
  private val onOpenNote: (String) -> Unit,
  private val onOpenPanel: (String) -> Unit,
  private val label: String,
  private val viewModel: ConversationViewModel,
  private val onOpenHistory: (String, String?) -> Unit,
  private val onOpenComments: (String) -> Unit,
  private val arrivals: CardArrivals,
  private val nowState: State<Long>,
) : (LazyGridScope) -> Unit {
  override fun invoke(scope: LazyGridScope) {
    // Notes being drawn right now come first, each keyed apart from its published note.
    state.value.drawingNow.forEach { liveNote ->
      scope.item(key = "live-${liveNote.noteId}", span = { GridItemSpan(maxLineSpan) }) {
        LiveNoteCard(liveNote, state, inaccessible, onOpenNote)
      }
    }
    // A posting note takes a single cell. Any other in-progress note spans the full row. Both use
    // the same fixed key, so only one can exist.
    progress?.let { inProgress ->
      if (inProgress.posting) scope.item(key = "new-note-in-progress") {
        PostingNoteCard(inProgress)
      } else scope.item(key = "new-note-in-progress", span = { GridItemSpan(maxLineSpan) }) {
        InProgressNoteCard(inProgress, state, inaccessible, onOpenPanel, label, viewModel)
      }
    }
    // The list is read once, so the content builder and itemsIndexed index the same list.
    val notes = state.value.notes
    val itemContent = ConversationScreenItemContent(
      notes, state, inaccessible, viewModel, onOpenHistory, onOpenNote, onOpenComments, arrivals, nowState,
    )
    // Lazy grid keys must be unique, so two notes with the same noteId would fail here.
    scope.itemsIndexed(notes, key = { _, note -> note.noteId }) { index, _ ->
      itemContent(this, index)
    }
  }

}
