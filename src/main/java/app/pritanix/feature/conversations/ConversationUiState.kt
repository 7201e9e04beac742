package app.pritanix.feature.conversations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.group.FreeSizeNotice
import app.pritanix.domain.note.LiveNote
import app.pritanix.domain.note.NewNotePost
import app.pritanix.domain.note.Note
import app.pritanix.domain.push.NoteUpdate

data class ConversationUiState(
    val notes: List<Note> = emptyList(),
    val currentUserId: String? = null,
    val drawingNow: List<LiveNote> = emptyList(),
    val loading: Boolean = true,
    val creating: Boolean = false,
    val error: UiText? = null,
    val previews: Map<String, NotePreview> = emptyMap(),
    /** The most recent remote edit to this conversation, if any. */
    val incomingUpdate: NoteUpdate? = null,
    val reloading: Boolean = false,
    /** The conversation itself; null until it loads. */
    val conversation: Conversation? = null,
    /** How many edits of each note wait in the outbox, by note id. */
    val pendingByNote: Map<String, Int> = emptyMap(),
    /** Notes the user cannot write to. */
    val blockedNotes: Set<String> = emptySet(),
    /** A new note that has been started; null when no new note exists. */
    val newNoteInProgress: InProgress? = null,
    /** Writing in progress on existing notes, by note id. */
    val notesInProgress: Map<String, InProgress> = emptyMap(),
    /** The contributors of each note, by note id. */
    val contributors: Map<String, List<Contributor>> = emptyMap(),
    /** Comment count of each note, by note id. */
    val commentCounts: Map<String, Int> = emptyMap(),
    /** When this is non-empty, the screen is in selection mode. */
    val selection: Set<String> = emptySet(),
    /** Notes whose delete is still under way. */
    val deletingIds: Set<String> = emptySet(),
    val freeSizeNotice: FreeSizeNotice? = null,
    /** The latest attempt to post each new note, by draft key. */
    val newNoteAttempts: Map<String, NewNotePost> = emptyMap(),
    /** The message for notes that could not be deleted. */
    val deleteError: UiText? = null,
) {
    /**
     * Derived from selection, so selection mode can never disagree with the selected set.
     */
    val selecting: Boolean get() = selection.isNotEmpty()

    /**
     * Splits the selected notes into the ones the current user created and everyone else's.
     */
    val deletePlan: DeletePlan
        get() {
            // Keeps the order of notes, not of selection. Selected ids with no loaded note are
            // dropped. For example, selection {a, b, c} with only a and b loaded yields two
            // entries.
            val selected = notes.filter { it.noteId in selection }
            // Each selected note lands in exactly one list: owned when its creator is the current
            // user, partner otherwise.
            val (ownedByUser, authoredByPartner) = selected.partition { it.creatorUserId == currentUserId }
            return DeletePlan(ArrayList(ownedByUser.map { it.noteId }),
                ArrayList(authoredByPartner.map { it.noteId }))
        }

}
