package app.pritanix.feature.conversations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.conversation.LatestNote
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.home.TilePin
import app.pritanix.domain.home.TileSpot
import app.pritanix.staging.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class HomeViewModel private constructor() : ViewModel() {

    // Direct conversations with the partner come first.
    private fun List<Conversation>.orderedBy(partnerUserId: String?): List<Conversation> =
        sortedWith(
            compareByDescending { conversation ->
                partnerUserId != null &&
                    !conversation.inaccessible &&
                    conversation.type == ConversationType.DIRECT &&
                    conversation.members.any { it.userId == partnerUserId }
            },
        )

    // The partner comes first among group members.
    private fun List<GroupMember>.partnerFirst(partnerUserId: String?): List<GroupMember> =
        sortedWith(compareByDescending { it.userId == partnerUserId })

    fun pin(page: Int, column: Int, row: Int, conversationId: String) {
        viewModelScope.launch {
            val pinnedAt = System.currentTimeMillis()
            val state = _uiState.value
            val target = state.settlement.placements.firstOrNull { it.id == conversationId }
            val swap = target?.let { placed ->
                val columns = placed.size.columns
                val rows = placed.size.rows
                // The home grid is two columns wide.
                val targetColumn = column.coerceIn(0, 2 - columns)
                // Clamps so the tile fits vertically, e.g. a 2-row tile on a 4-row grid starts at
                // row 2 at most.
                val targetRow = row.coerceIn(0, _uiState.value.layout.grid.rows - rows)
                // A swap happens only when exactly one other tile on the same page overlaps the
                // clamped target area and has the same size; otherwise the tile is just pinned.
                state.settlement.placements
                    .filter { occupant ->
                        occupant.id != placed.id &&
                            occupant.page == page &&
                            occupant.column < targetColumn + columns &&
                            occupant.column + occupant.size.columns > targetColumn &&
                            occupant.row < targetRow + rows && occupant.row + occupant.size.rows > targetRow
                    }
                    .singleOrNull()
                    ?.takeIf { it.size == placed.size }
            }
            val layout = state.layout
            val pin = TilePin(page = page, column = column, row = row, pinnedAt = pinnedAt)
            if (target != null && swap != null) {
                val swappedColumn = column.coerceIn(0, 2 - target.size.columns)
                val pins = buildMap {
                    put(conversationId, pin)
                    // An occupant that was not pinned only gets a spot, not a pin.
                    if (layout.pins.containsKey(swap.id)) {
                        // The swapped tile's pin is one millisecond older than the moved tile's,
                        // so the two pins never share a timestamp.
                        put(swap.id, TilePin(target.page, target.column, target.row, pinnedAt - 1L))
                    }
                }
                val spots = layout.spots + (swap.id to TileSpot(target.page, target.column, target.row)) +
                    (conversationId to TileSpot(page, swappedColumn, row))
                // Pins and spots for both tiles are written in one edit.
                homeLayout.edit { current ->
                    current.copy(
                        pins = current.pins + pins,
                        spots = spots,
                    )
                }
            } else {
                homeLayout.setPin(conversationId, pin)
            }
        }
    }

    private suspend fun refreshPreview(downloads: Semaphore, note: LatestNote) {
        // The semaphore limits how many preview downloads run at once.
        downloads.withPermit {
            // A non-success result leaves the previews unchanged; the permit is still released.
            val preview = (noteRepository.composite(note.noteId, note.revisionId) as? AppResult.Success)?.value
                ?: return@withPermit
            _uiState.update { it.copy(previews = it.previews + (previewKey(note) to preview)) }
        }
    }
}

private suspend fun ConversationViewModel.deleteNotes(
    noteIds: List<String>,
    plan: DeletePlan,
) {
    var removed = 0
    var failed = 0
    for (noteId in noteIds) {
        val forEveryone = noteId in plan.forEveryone
        val result = if (forEveryone) notes.delete(noteId) else notes.deleteForMe(noteId)
        val deleted = result is AppResult.Success
        // A failed note stays listed but always leaves the deleting set.
        if (deleted) removed++ else failed++
        _uiState.update { state ->
            state.copy(
                notes = if (deleted) state.notes.filterNot { it.noteId == noteId } else state.notes,
                previews = if (deleted) state.previews - noteId else state.previews,
                deletingIds = state.deletingIds - noteId,
            )
        }
    }
    // One plural message reports the failure count, e.g. 2 of 5 failing gives the message for 2.
    if (failed > 0) {
        _uiState.update { state ->
            state.copy(deleteError = UiText.Plural(R.plurals.conversation_error_delete, failed))
        }
    }
    // Widgets refresh once, only if at least one note was removed.
    if (removed > 0) widgets.refresh(conversationId)
}
