/*
 * Stores comments on notes, per-note comment summaries and read marks, all keyed by noteId. The
 * UPDATE queries move comments between states: linkPending ties a note's LIVE rows to a pending
 * revision as CAPTURED, and then markAllSaved, release, settleSaved or block settle that
 * revision's CAPTURED rows as SAVED, QUEUED, LIVE or BLOCKED, each clearing pendingId. The
 * no-argument captured() checks against pending_revisions, so a CAPTURED row whose revision row is
 * gone becomes sendable without any update. Comments, summaries and read marks each have their own
 * delete-for-notes query, so clearing a note takes all three calls.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import app.pritanix.data.local.entity.CommentReadStateEntity
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import kotlinx.coroutines.flow.Flow

/**
 * Comments on notes, their summaries and read marks. A comment's state moves LIVE (typed in a
 * live room) -> CAPTURED (tied to a pending revision) or QUEUED -> SAVED, or BLOCKED when the
 * server refuses it.
 */
@Dao
interface NoteCommentDao {
    /** Sequenced rows first, by sequence; rows without one last. */
    @Query("SELECT * FROM note_comments WHERE noteId = :noteId ORDER BY CASE WHEN sequence IS NULL THEN 1 ELSE 0 END, sequence, clientCreatedAt, commentId")
    fun observe(noteId: String): Flow<List<NoteCommentEntity>>

    /**
     * Looks up one comment by note id and comment id together; null when no row matches.
     */
    @Query("SELECT * FROM note_comments WHERE noteId = :noteId AND commentId = :commentId")
    suspend fun find(noteId: String, commentId: String): NoteCommentEntity?

    @Query("SELECT * FROM note_comments WHERE noteId = :noteId AND state = :state")
    suspend fun byState(noteId: String, state: String): List<NoteCommentEntity>

    /** Comments waiting to be sent: QUEUED rows, and CAPTURED rows whose revision is gone. */
    @Query("SELECT * FROM note_comments WHERE state = 'QUEUED' OR (state = 'CAPTURED' AND (pendingId IS NULL OR pendingId NOT IN (SELECT pendingId FROM pending_revisions))) ORDER BY noteId, clientCreatedAt, commentId")
    suspend fun captured(): List<NoteCommentEntity>

    /** The comments captured under one pending revision. */
    @Query("SELECT * FROM note_comments WHERE pendingId = :pendingId AND state = 'CAPTURED' ORDER BY clientCreatedAt, commentId")
    suspend fun captured(pendingId: String): List<NoteCommentEntity>

    /**
     * Returns the ids of the note's SAVED comments in no set order, since the query has no ORDER
     * BY.
     */
    @Query("SELECT commentId FROM note_comments WHERE noteId = :noteId AND state = 'SAVED'")
    suspend fun heldCommentIds(noteId: String): List<String>

    /**
     * Counts only LIVE and CAPTURED rows, so queued, saved and blocked comments are left out; a
     * note with none gives 0.
     */
    @Query("SELECT COUNT(*) FROM note_comments WHERE noteId = :noteId AND state IN ('LIVE', 'CAPTURED')")
    suspend fun countForNote(noteId: String): Int

    /** UTF-8 bytes of the LIVE and CAPTURED bodies. */
    @Query("SELECT COALESCE(SUM(LENGTH(CAST(body AS BLOB))), 0) FROM note_comments WHERE noteId = :noteId AND state IN ('LIVE', 'CAPTURED')")
    suspend fun totalBodyLength(noteId: String): Long

    /**
     * Unlike countForNote, this counts rows in every state, and a note with no rows is missing
     * from the list rather than reported as 0.
     */
    @Query("SELECT noteId, COUNT(*) AS count FROM note_comments GROUP BY noteId")
    fun observeCounts(): Flow<List<NoteCount>>

    /** Returns -1 when the row was already there. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(comment: NoteCommentEntity): Long

    /**
     * Sets one comment's sequence; when no row matches, nothing changes and no error is raised.
     */
    @Query("UPDATE note_comments SET sequence = :sequence WHERE noteId = :noteId AND commentId = :commentId")
    suspend fun updateSequence(noteId: String, commentId: String, sequence: Long)

    /**
     * Runs the same update as updateSequence, with the sequence passed first.
     */
    @Query("UPDATE note_comments SET sequence = :sequence WHERE noteId = :noteId AND commentId = :commentId")
    suspend fun canonicalFor(sequence: Long, noteId: String, commentId: String)

    /** Ties the note's LIVE comments to the pending revision that carries them. */
    @Query("UPDATE note_comments SET state = 'CAPTURED', pendingId = :pendingId WHERE noteId = :noteId AND state = 'LIVE'")
    suspend fun linkPending(pendingId: String, noteId: String): Int

    /**
     * Moves the note's LIVE comments to QUEUED without linking a revision, leaving pendingId
     * unchanged; returns how many rows changed.
     */
    @Query("UPDATE note_comments SET state = 'QUEUED' WHERE noteId = :noteId AND state = 'LIVE'")
    suspend fun queueCaptured(noteId: String): Int

    /**
     * Queues LIVE comments only on notes whose cached currentSequence is above 0; a note missing
     * from cached_notes keeps its LIVE comments.
     */
    @Query("UPDATE note_comments SET state = 'QUEUED' WHERE state = 'LIVE' AND noteId IN (SELECT noteId FROM cached_notes WHERE currentSequence > 0)")
    suspend fun queueLiveOnPostedNotes(): Int

    /**
     * Returns every BLOCKED comment, across all notes, to QUEUED, where the no-argument captured()
     * picks it up again.
     */
    @Query("UPDATE note_comments SET state = 'QUEUED' WHERE state = 'BLOCKED'")
    suspend fun releaseBlockedCooldown(): Int

    /**
     * Runs the same update as releaseBlockedCooldown.
     */
    @Query("UPDATE note_comments SET state = 'QUEUED' WHERE state = 'BLOCKED'")
    suspend fun retryBlockedNow(): Int

    /**
     * Marks the listed comments SAVED and clears their pendingId, whatever their current state;
     * ids not found on the note are skipped.
     */
    @Query("UPDATE note_comments SET state = 'SAVED', pendingId = NULL WHERE noteId = :noteId AND commentId IN (:commentIds)")
    suspend fun markSaved(noteId: String, commentIds: List<String>)

    /**
     * Saves only this revision's CAPTURED rows and returns how many changed.
     */
    @Query("UPDATE note_comments SET state = 'SAVED', pendingId = NULL WHERE pendingId = :pendingId AND state = 'CAPTURED'")
    suspend fun markAllSaved(pendingId: String): Int

    /**
     * Moves the listed comments to BLOCKED, whatever their current state, and clears their
     * pendingId.
     */
    @Query("UPDATE note_comments SET state = 'BLOCKED', pendingId = NULL WHERE noteId = :noteId AND commentId IN (:commentIds)")
    suspend fun setState(noteId: String, commentIds: List<String>)

    /** Captured comments of a revision that was dropped go back to QUEUED. */
    @Query("UPDATE note_comments SET state = 'QUEUED', pendingId = NULL WHERE pendingId = :pendingId AND state = 'CAPTURED'")
    suspend fun release(pendingId: String): Int

    /** Captured comments not accepted with their revision go back to LIVE. */
    @Query("UPDATE note_comments SET state = 'LIVE', pendingId = NULL WHERE pendingId = :pendingId AND state = 'CAPTURED'")
    suspend fun settleSaved(pendingId: String): Int

    /**
     * Blocks this revision's CAPTURED rows and unlinks them; returns the number changed.
     */
    @Query("UPDATE note_comments SET state = 'BLOCKED', pendingId = NULL WHERE pendingId = :pendingId AND state = 'CAPTURED'")
    suspend fun block(pendingId: String): Int

    /**
     * Deletes only the note's LIVE comments; captured, queued, saved and blocked rows stay.
     */
    @Query("DELETE FROM note_comments WHERE noteId = :noteId AND state = 'LIVE'")
    suspend fun deleteLive(noteId: String)

    /**
     * Deletes the listed comments in any state.
     */
    @Query("DELETE FROM note_comments WHERE noteId = :noteId AND commentId IN (:commentIds)")
    suspend fun delete(noteId: String, commentIds: List<String>)

    /**
     * Deletes every comment still linked to the revision, whatever its state; rows whose pendingId
     * was already cleared are kept.
     */
    @Query("DELETE FROM note_comments WHERE pendingId = :pendingId")
    suspend fun deleteForRevision(pendingId: String)

    /**
     * Removes comments only; summaries and read marks for these notes need deleteSummariesForNotes
     * and deleteReadForNotes.
     */
    @Query("DELETE FROM note_comments WHERE noteId IN (:noteIds)")
    suspend fun deleteForNotes(noteIds: List<String>)

    /**
     * Returns the note's stored summary, or null when none exists.
     */
    @Query("SELECT * FROM note_comment_summaries WHERE noteId = :noteId")
    suspend fun summary(noteId: String): NoteCommentSummaryEntity?

    @Query("SELECT * FROM note_comment_summaries")
    fun observeSummaries(): Flow<List<NoteCommentSummaryEntity>>

    /**
     * Updates rows that already exist in place and inserts the rest.
     */
    @Upsert
    suspend fun upsertSummaries(summaries: List<NoteCommentSummaryEntity>)

    /**
     * With REPLACE, SQLite deletes a conflicting row and then inserts the new one, where
     * upsertSummaries updates it in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSummaries(summaries: List<NoteCommentSummaryEntity>)

    /**
     * Runs the same delete as deleteSummariesForNotes.
     */
    @Query("DELETE FROM note_comment_summaries WHERE noteId IN (:noteIds)")
    suspend fun deleteSummaries(noteIds: List<String>)

    @Query("DELETE FROM note_comment_summaries WHERE noteId IN (:noteIds)")
    suspend fun deleteSummariesForNotes(noteIds: List<String>)

    /**
     * Emits every read mark again whenever comment_read_state changes.
     */
    @Query("SELECT * FROM comment_read_state")
    fun observeReadStates(): Flow<List<CommentReadStateEntity>>

    /**
     * Inserts the read mark, or overwrites the existing row with the same key.
     */
    @Upsert
    suspend fun upsertRead(state: CommentReadStateEntity)

    /**
     * Clears read marks for the listed notes only; comments and summaries are left untouched.
     */
    @Query("DELETE FROM comment_read_state WHERE noteId IN (:noteIds)")
    suspend fun deleteReadForNotes(noteIds: List<String>)
}
