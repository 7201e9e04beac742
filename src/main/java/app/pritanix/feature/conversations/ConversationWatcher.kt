/*
 * Runs one long-lived collection for a single watch target, feeding the matching view-model flow
 * into a ConversationFlowCollector built for the same target. run suspends for as long as that
 * flow keeps emitting, so each watcher needs its own coroutine. Any target other than the three
 * named ones collects note updates.
 */
package app.pritanix.feature.conversations

import app.pritanix.domain.note.NewNotePost

internal class ConversationWatcher(
    private val model: ConversationViewModel,
    private val kind: ConversationWatchTarget,
) {
    suspend fun run() {
        when (kind) {
            ConversationWatchTarget.PENDING_DRAFTS ->
                model.outbox.pending().collect(
                    ConversationFlowCollector(model, ConversationWatchTarget.PENDING_DRAFTS),
                )
            ConversationWatchTarget.NEW_NOTES_ATTEMPTS -> {
                // Last attempts seen, kept across emissions.
                var previous: Map<String, NewNotePost> = emptyMap()
                model.newNotes.attempts.collect { attempts ->
                    if (attempts != previous) {
                        previous = attempts
                        // The collector holds only its constructor values, so building one per
                        // emission acts the same as reusing one.
                        ConversationFlowCollector(model, ConversationWatchTarget.NEW_NOTES_ATTEMPTS)
                            .emit(attempts)
                    }
                }
            }
            ConversationWatchTarget.DRAFT_PREVIEWS ->
                model.draftPreviews.updates.collect(
                    ConversationFlowCollector(model, ConversationWatchTarget.DRAFT_PREVIEWS),
                )
            else ->
                model.noteUpdates.updates.collect(
                    ConversationFlowCollector(model, ConversationWatchTarget.NOTE_UPDATES),
                )
        }
    }
}
