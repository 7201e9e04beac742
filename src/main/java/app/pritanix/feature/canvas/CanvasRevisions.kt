package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
import app.pritanix.domain.drawing.styles
import app.pritanix.domain.outbox.PendingRevision
import app.pritanix.staging.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** A revision the backend refused (it holds the note's later ones back): restore it onto the page, or discard it. */
@Composable
internal fun BlockedRevisions(state: CanvasUiState, viewModel: CanvasViewModel) {
    val revision = state.blocked.firstOrNull() ?: return
    Row(Modifier.fillMaxWidth().background(Color(0xFFFFF3E0)).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.canvas_revision_blocked), Modifier.weight(1f))
        TextButton(onClick = remember(viewModel, revision) { CanvasRevisionAction(viewModel, revision, 1) }) {
            Text(stringResource(R.string.canvas_discard))
        }
        TextButton(onClick = remember(viewModel, revision) { CanvasRevisionAction(viewModel, revision, 0) }) {
            Text(stringResource(R.string.canvas_revision_restore))
        }
    }
}

/** The queued revision [pendingId] leaves the outbox and its marks come back onto the page as unsent work, before any drawn since. */
internal suspend fun CanvasViewModel.restoreRevision(pendingId: String) {
    val revision = _uiState.value.queued.firstOrNull { it.pendingId == pendingId } ?: return
    withContext(outbox.io) { outbox.dao.delete(pendingId) }
    val marks = revision.marks()
    val ids = marks.map { it.id }.toSet()
    _uiState.update { state ->
        val draft = state.draft.withoutCommitted(ids)
        state.copy(draft = draft.withSequence(marks + draft.sequence.filter { it.id !in ids }))
    }
    persist()
}

/** The queued revision [pendingId] leaves the outbox; its marks leave the page. */
internal suspend fun CanvasViewModel.discardRevision(pendingId: String) {
    val revision = _uiState.value.queued.firstOrNull { it.pendingId == pendingId } ?: return
    withContext(outbox.io) { outbox.dao.delete(pendingId) }
    val ids = revision.marks().map { it.id }.toSet()
    _uiState.update { it.copy(draft = it.draft.withoutCommitted(ids)) }
}

private fun PendingRevision.marks() = marksOf(strokes, stickers, order, fills, styles)

/** The draft without the committed marks [ids], which a send had laid there before it was refused. */
private fun DrawingDraft.withoutCommitted(ids: Set<String>): DrawingDraft {
    val kept = marksOf(committed, committedStickers, committedOrder, committedFills, committedStyles).filter { it.id !in ids }
    return copy(
        committed = kept.strokes(),
        committedStickers = kept.stickers(),
        committedFills = kept.fills(),
        committedStyles = kept.styles(),
        committedOrder = kept.order(),
    )
}
