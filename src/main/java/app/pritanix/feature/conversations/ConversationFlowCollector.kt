/*
 * Folds each value from one watched source into ConversationViewModel's _uiState, picking the fold
 * by the target fixed at construction. Pending revisions become per-note counts and a blocked-note
 * set. New-note attempts and any other target's value replace a single state field. Draft-preview
 * signals and pending changes reload drafts or previews. Note updates for this conversation prune
 * deleted notes, set the banner, play a cue, dismiss the handled entries from the update bus, and
 * then refresh, in that order.
 */
package app.pritanix.feature.conversations

import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.note.NewNotePost
import app.pritanix.domain.outbox.PendingRevision
import app.pritanix.domain.outbox.PendingState
import app.pritanix.domain.push.NoteUpdate
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Folds one of the view model's source flows into its UI state.
internal class ConversationFlowCollector(
    private val model: ConversationViewModel,
    private val target: ConversationWatchTarget,
) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (target) {
            ConversationWatchTarget.PENDING_DRAFTS -> {
                // Example: revisions for notes a, a and b, with b BLOCKED, give pendingByNote
                // {a=2, b=1} and blockedNotes {b}; notes without revisions get no entry.
                val revisions = value as List<PendingRevision>
                model._uiState.update { state ->
                    state.copy(
                        pendingByNote = revisions.groupBy { it.noteId }
                            .mapValues { it.value.size },
                        blockedNotes = revisions
                            .filter { it.state == PendingState.BLOCKED }
                            .map { it.noteId }
                            .toSet(),
                    )
                }
                // Reads the state after the update, so previews are rebuilt against the current
                // note list.
                model.loadPreviews(model._uiState.value.notes)
            }
            ConversationWatchTarget.NEW_NOTES_ATTEMPTS -> {
                val attempts = value as Map<String, NewNotePost>
                model._uiState.update { it.copy(newNoteAttempts = attempts) }
            }
            ConversationWatchTarget.DRAFT_PREVIEWS -> {
                // The emitted value is ignored; any emission only triggers a reread of drafts and
                // then of previews.
                model.refreshDrafts()
                model.loadPreviews(model._uiState.value.notes)
            }
            ConversationWatchTarget.NOTE_UPDATES -> {
                val updates = (value as Map<String, NoteUpdate>).values
                    .filter { it.conversationId == model.conversationId }
                // A batch with nothing for this conversation leaves state untouched, plays no cue
                // and triggers no refresh.
                if (updates.isEmpty()) return
                // Captured before the update so that the cue fires only when the banner changes to
                // a different non-null update.
                val incomingBefore = model._uiState.value.incomingUpdate
                // A deleted note leaves the screen together with its preview.
                val deletedNotes = updates
                    .filter { it.eventType == "NOTE_DELETED" }
                    .map { it.noteId }
                    .toSet()
                val deliveredNotes = updates
                    .filter { it.eventType == "NOTE_DELIVERED" }
                    .map { it.noteId }
                // Events that never become the incoming-update banner.
                val quietEvents = setOf(
                    "NOTE_DELETED", "NOTE_DELIVERED", "REVISION_REMOVED",
                )
                // Each non-empty batch replaces the banner with its first non-quiet update, or
                // with null, which clears an earlier banner.
                model._uiState.update { state ->
                    state.copy(
                        notes = state.notes.filterNot { it.noteId in deletedNotes },
                        previews = state.previews - deletedNotes,
                        incomingUpdate = updates.firstOrNull { it.eventType !in quietEvents },
                    )
                }
                // A new banner plays a cue.
                val incomingAfter = model._uiState.value.incomingUpdate
                // Uses equality, so an equal update arriving again plays no cue.
                if (incomingAfter != null && incomingAfter != incomingBefore) {
                    model.feedback.play(Cue.NOTE_ARRIVED)
                }
                // Deleted, removed and delivered notes are dismissed from the update bus.
                deletedNotes.forEach { model.noteUpdates.dismiss(it) }
                updates
                    .filter { it.eventType == "REVISION_REMOVED" }
                    .forEach { model.noteUpdates.dismiss(it.noteId) }
                deliveredNotes.forEach { model.noteUpdates.dismiss(it) }
                // Anything but a delivery refreshes from the server; deliveries alone
                // only reread the cache.
                val changedTheCohort = updates.any { it.eventType != "NOTE_DELIVERED" }
                // Example: a batch of only deliveries rereads the cache and returns before any
                // drafts are dropped; a delete plus a delivery refreshes from the server without a
                // loading indicator.
                if (changedTheCohort) model.refreshNow(null, showLoading = false)
                else {
                    model.refreshFromCache()
                    return
                }
                // Drafts queued for the bannered notes are dropped.
                model.dropDraftsFor(
                    updates
                        .filter { it.eventType !in quietEvents }
                        .map { it.noteId },
                )
            }
            else -> {
                // Unchecked cast: a value of another shape fails only when the map is read.
                model._uiState.update {
                    it.copy(
                        contributors = value as Map<String, List<Contributor>>,
                    )
                }
            }
        }
    }
}
