package app.pritanix.domain.note

import app.pritanix.domain.comment.Comment
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.error.AppResult

/** Notes, their revisions and their pictures, from the backend and the local cache. */
interface NoteRepository {
    /** The notes of a conversation, fetched and cached. */
    suspend fun notes(conversationId: String): AppResult<List<Note>>

    /** The cached notes of a conversation only. */
    suspend fun cachedNotes(conversationId: String): AppResult<List<Note>>

    /** One note, fetched. */
    suspend fun fetchNote(noteId: String): AppResult<Note>

    /** One note with its current content. */
    suspend fun note(noteId: String): AppResult<NoteContent>

    /** A note's current content. */
    suspend fun content(noteId: String): AppResult<NoteContent>

    /** A note's revisions, oldest first. */
    suspend fun revisions(noteId: String): AppResult<List<Revision>>

    /** The ids of the people who drew a revision. */
    suspend fun contributors(noteId: String, revisionId: String): AppResult<List<String>>

    /** The local path of a revision's composite picture, downloaded when not cached. */
    suspend fun composite(noteId: String, revisionId: String): AppResult<String>

    /** The local path of a revision's composite picture if it is cached, else null. */
    suspend fun cachedComposite(revisionId: String): AppResult<String?>

    /** Starts a note in a conversation. */
    suspend fun create(conversationId: String, backgroundMediaId: String?, backgroundColor: Int?): AppResult<Note>

    suspend fun delete(noteId: String): AppResult<Unit>

    /** Deletes a note for this user only; it stays hidden here. */
    suspend fun deleteForMe(noteId: String): AppResult<Unit>

    /** Publishes a batch of marks onto [baseSequence] as a new revision. */
    suspend fun publishWithFills(
        noteId: String,
        baseSequence: Int,
        strokes: List<Stroke>,
        stickers: List<Sticker>,
        order: List<EditKind>,
        fills: List<RegionFill>,
        styles: List<StyleEdit>,
        liveSessionId: String?,
        roomId: String?,
        comments: List<Comment>,
    ): AppResult<Revision>

    /** Refetches the latest pictures of the cached notes. */
    suspend fun refreshPictures()

    /** Waits until local note changes waiting to be sent have been sent. */
    suspend fun waitForLocalChanges()

    /** Drops what is cached about accepted partner users so it is read again. */
    suspend fun invalidateAcceptedPartnerUsers()

    /** Records the streak a reply reminder was sent for. */
    suspend fun replaceStreakReminderActivation(conversationId: String, streakDays: Int)

    /** Clears the interruptions whose notes have since been resolved. */
    suspend fun reconcileResolvedInterruptions()
}
