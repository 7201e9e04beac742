package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.pritanix.data.local.entity.CachedNoteEntity
import app.pritanix.data.local.entity.CachedRevisionEntity
import app.pritanix.data.local.entity.HiddenNoteEntity

/**
 * Cached notes and their revisions. Notes listed in hidden_notes are left out of [notes] and
 * [findNote]; [all] returns every row.
 */
@Dao
abstract class NoteCacheDao {
    @Query("SELECT * FROM cached_notes WHERE conversationId = :conversationId AND noteId NOT IN (SELECT noteId FROM hidden_notes) ORDER BY updatedAt DESC")
    abstract suspend fun notes(conversationId: String): List<CachedNoteEntity>

    @Query("SELECT * FROM cached_notes")
    abstract suspend fun all(): List<CachedNoteEntity>

    @Query("SELECT * FROM cached_notes WHERE noteId = :noteId AND noteId NOT IN (SELECT noteId FROM hidden_notes)")
    abstract suspend fun findNote(noteId: String): CachedNoteEntity?

    @Query("SELECT * FROM cached_revisions WHERE noteId = :noteId ORDER BY sequence ASC")
    abstract suspend fun revisions(noteId: String): List<CachedRevisionEntity>

    @Upsert
    abstract suspend fun upsertNote(note: CachedNoteEntity)

    @Upsert
    abstract suspend fun upsertNotes(notes: List<CachedNoteEntity>)

    @Upsert
    abstract suspend fun insertAll(revisions: List<CachedRevisionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun hide(hidden: HiddenNoteEntity)

    @Query("DELETE FROM hidden_notes WHERE noteId = :noteId")
    abstract suspend fun deleteHidden(noteId: String)

    @Query("DELETE FROM cached_notes WHERE noteId = :noteId")
    abstract suspend fun deleteNote(noteId: String)

    @Query("DELETE FROM cached_revisions WHERE noteId = :noteId")
    abstract suspend fun deleteRevisions(noteId: String)

    @Query("DELETE FROM cached_revisions WHERE revisionId = :revisionId")
    abstract suspend fun deleteRevision(revisionId: String)

    /** Drops the note's cached revisions whose ids are not in [revisionIds]. */
    @Query("DELETE FROM cached_revisions WHERE noteId = :noteId AND revisionId NOT IN (:revisionIds)")
    abstract suspend fun deleteNotInIds(noteId: String, revisionIds: List<String>)

    /** Removes one cached note together with its revisions. */
    @Transaction
    open suspend fun clear(noteId: String) {
        deleteRevisions(noteId)
        deleteNote(noteId)
    }

    /** Must run before the notes go: the subquery finds the notes through cached_notes. */
    @Query("DELETE FROM cached_revisions WHERE noteId IN (SELECT noteId FROM cached_notes WHERE conversationId = :conversationId)")
    protected abstract suspend fun deleteConversationRevisions(conversationId: String)

    @Query("DELETE FROM cached_notes WHERE conversationId = :conversationId")
    protected abstract suspend fun deleteConversationNotes(conversationId: String)

    @Query("DELETE FROM cached_revisions WHERE noteId IN (SELECT noteId FROM cached_notes WHERE conversationId = :conversationId AND noteId NOT IN (:keep))")
    protected abstract suspend fun deleteRevisionsNotIn(conversationId: String, keep: List<String>)

    @Query("DELETE FROM cached_notes WHERE conversationId = :conversationId AND noteId NOT IN (:keep)")
    protected abstract suspend fun deleteNotesNotIn(conversationId: String, keep: List<String>)

    /**
     * Removes every cached note of the conversation together with its revisions. hidden_notes rows
     * are kept.
     */
    @Transaction
    open suspend fun deleteConversation(conversationId: String) {
        deleteConversationRevisions(conversationId)
        deleteConversationNotes(conversationId)
    }

    /**
     * Makes one conversation's cached notes match [notes]. Unlisted notes in that conversation lose
     * their revisions and rows, and listed notes are upserted; an empty list drops the whole
     * conversation.
     */
    @Transaction
    open suspend fun replaceConversation(conversationId: String, notes: List<CachedNoteEntity>) {
        val keep = notes.map { it.noteId }
        if (keep.isEmpty()) {
            deleteConversation(conversationId)
            return
        }
        deleteRevisionsNotIn(conversationId, keep)
        deleteNotesNotIn(conversationId, keep)
        upsertNotes(notes)
    }
}
