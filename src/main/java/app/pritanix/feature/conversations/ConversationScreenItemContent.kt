/*
 * Renders one cell of the conversations note grid. It looks up the note at the given index, builds
 * a NoteCardState from the shared UI state snapshot, and passes that state to NoteCard with tap,
 * selection and history handlers and an animated modifier. Every cell shares one CardArrivals, so
 * cells can stagger their entrance against each other.
 */
package app.pritanix.feature.conversations

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset

import app.pritanix.domain.note.Note

import kotlinx.coroutines.delay

internal class ConversationScreenItemContent(
  private val items: List<Note>,
  private val stateDelegate: MutableState<ConversationUiState>,
  private val inaccessible: Boolean,
  private val viewModel: ConversationViewModel,
  private val onOpenHistory: (String, String?) -> Unit,
  private val onOpenNote: (String) -> Unit,
  private val onOpenComments: (String) -> Unit,
  private val arrivals: CardArrivals,
  private val nowDelegate: State<Long>,
) {
  @OptIn(ExperimentalComposeUiApi::class)
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // The index comes from the itemsIndexed call over this same list, so it is always in range.
    val note = items[index]
    // Cards composed within 400 ms of the first one enter staggered, two per
    // 75 ms step; later cards show at once.
    val staggerDelay = remember(note.noteId) {
      val now = arrivals.now()
      // A negative openedAt means no card has arrived yet, so the first card records its own time.
      // Example: the first card gets (0/2)*75 = 0 ms, the third gets (2/2)*75 = 75 ms, and the
      // sixth gets (5/2)*75 = 150 ms.
      val opened = arrivals.openedAt.takeIf { it >= 0L } ?: now.also { arrivals.openedAt = now }
      // The post-increment changes the shared counter, so each card that starts staggered takes
      // the next slot.
      if (now - opened > 400L) null
      else (arrivals.arrived++ / 2) * 75L
    }
    // Cards outside the window start settled, so both animations begin at their targets and the
    // effect below does nothing.
    val settled = remember(note.noteId) { mutableStateOf(staggerDelay == null) }
    val arrived by animateFloatAsState(
      targetValue = if (settled.value) 1f else 0f, label = "conversation-note-alpha",
      animationSpec = tween(durationMillis = 170),
    )
    val enterScale by animateFloatAsState(
      targetValue = if (settled.value) 1f else 0.88f, label = "conversation-note-scale",
      animationSpec = spring(dampingRatio = 0.72f, stiffness = 520f),
    )
    // The effect is keyed on the note id, so recomposition does not restart the delay; it restarts
    // only when this cell shows a different note.
    LaunchedEffect(note.noteId) {
      if (staggerDelay != null) {
        delay(staggerDelay)
        settled.value = true
      }
    }
    val snapshot by stateDelegate
    val preview = snapshot.previews[note.noteId]
    val progress = snapshot.notesInProgress[note.noteId]
    // A blocked note never counts as pending; for example, a note with 2 pending edits that is
    // also blocked shows only as blocked.
    val pending = (snapshot.pendingByNote[note.noteId] ?: 0) > 0 &&
      note.noteId !in snapshot.blockedNotes
    val blocked = note.noteId in snapshot.blockedNotes
    val incoming = snapshot.incomingUpdate?.noteId == note.noteId
    val contributors = snapshot.contributors[note.noteId].orEmpty()
    val selecting = snapshot.selecting
    val selected = note.noteId in snapshot.selection
    val deleting = note.noteId in snapshot.deletingIds
    val comments = snapshot.commentCounts[note.noteId] ?: 0
    val state = NoteCardState(
      note, preview, progress, pending, blocked, incoming, contributors,
      selecting, selected, deleting, comments,
    )
    // Even positions sit in the left grid column, odd ones in the right.
    val column = if (index % 2 == 0) GridColumn.LEFT else GridColumn.RIGHT
    // Reading the clock state here makes this cell recompose each time that state changes.
    val now = nowDelegate.value
    // Arguments are passed by position: the main tap handler, the selection toggle (kind 0), a
    // history opener for a given revision, the history loader (kind 1), the modifier, and the
    // comments tap.
    NoteCard(
      state, column, now,
      remember(stateDelegate, note, inaccessible, viewModel, onOpenHistory, onOpenNote) {
        // Putting inaccessible before viewModel selects the kind-0 tap, which can resend pending
        // edits.
        ConversationScreenNoteTap(note, inaccessible, viewModel, onOpenHistory, onOpenNote, stateDelegate)
      },
      remember(viewModel, note) { ConversationScreenNoteDismiss(viewModel, note, 0) },
      remember(onOpenHistory, note) { { revisionId: String? -> onOpenHistory(note.noteId, revisionId) } },
      remember(viewModel, note) { ConversationScreenNoteDismiss(viewModel, note, 1) },
      with(scope) {
        // Animates fades and moves when notes are inserted, removed or reordered. The 1-pixel
        // visibility threshold lets the placement spring stop once it is within one pixel.
        Modifier.animateItem(
          fadeInSpec = spring(stiffness = Spring.StiffnessMediumLow),
          placementSpec = spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = IntOffset(1, 1)),
          fadeOutSpec = spring(stiffness = Spring.StiffnessMediumLow),
        )
      }
        .graphicsLayer {
          // Alpha goes from 0 to 1 over 170 ms once settled becomes true.
          alpha = arrived
          // Scale springs from 0.88 to 1 at the same moment.
          scaleX = enterScale
          scaleY = enterScale
        }
        .semantics { if (!settled.value) invisibleToUser() },
      remember(stateDelegate, note, viewModel, inaccessible, onOpenHistory, onOpenComments) {
        // Putting viewModel before inaccessible selects kind 1, which never resends and opens
        // comments in place of the note.
        ConversationScreenNoteTap(note, viewModel, inaccessible, onOpenHistory, onOpenComments, stateDelegate)
      },
    )
  }

}
