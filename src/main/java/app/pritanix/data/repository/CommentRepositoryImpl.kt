package app.pritanix.data.repository

import androidx.room.withTransaction

import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.entity.CommentReadStateEntity
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import app.pritanix.data.outbox.WorkManagerOutboxScheduler
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CommentDto
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.comment.CommentState
import app.pritanix.domain.comment.CommentSummary
import app.pritanix.domain.comment.ComposeResult

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.UUID

import kotlin.math.max
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class CommentRepositoryImpl @Inject constructor(
    private val dao: NoteCommentDao,
    private val api: ControlPlaneApi,
    private val scheduler: WorkManagerOutboxScheduler,
    private val database: NibiDatabase,
    @Named("io") private val io: CoroutineDispatcher,
) {

    private val scope = CoroutineScope(SupervisorJob() + io)

    /** Emits after each write to the comments table (Room re-runs the count query on every change). */
    val changes: Flow<Unit> = dao.observeCounts().drop(1).map { }

    /**
     * Emits after each change to the comments as the home grid reads them: with [topLevel], the
     * per-note summaries the server lists (latest comment and count); otherwise the thread rows
     * held here. The current state is not emitted, only later changes.
     */
    fun firstPartyCommentChangesOnOurNotes(topLevel: Boolean): Flow<Unit> =
        if (topLevel) dao.observeSummaries().drop(1).map { } else changes

    /**
     * Reads the first page of comments of every cached note of [conversationId] from the server
     * and merges it in. A page that reaches the thread's start is the whole thread, so held
     * comments missing from it are dropped and its count is taken as authoritative.
     */
    suspend fun refresh(conversationId: String) {
        withContext(io) {
            for (note in database.noteCacheDao().notes(conversationId)) {
                val page = api.comments(conversationId, note.noteId, null, null)
                merge(note.noteId, page.comments)
                val whole = page.nextBefore == null
                if (whole) dropGone(note.noteId, page.comments.map { it.commentId }.toSet())
                summarize(note.noteId, page.comments.maxByOrNull { it.createdAt }, page.comments.size, whole)
            }
        }
    }

    fun observe(noteId: String): Flow<List<Comment>> =
        dao.observe(noteId).map { list -> list.map { it.toDomain() } }

    /** Each note's comment summary (its count and latest comment), keyed by note id. */
    fun observeSummaries(): Flow<Map<String, CommentSummary>> =
        dao.observeSummaries().map { rows ->
            rows.associate {
                it.noteId to CommentSummary(it.noteId, it.count, it.latestCommentId, it.latestAuthorUserId, it.latestPreview, it.latestCreatedAt)
            }
        }

    /** When each note's comments were last read (note id to time); a note never read is missing. */
    fun observeReadState(): Flow<Map<String, Long>> =
        dao.observeReadStates().map { states -> states.associate { it.noteId to it.readAt } }

    /**
     * Marks the comments of [noteId] read now, and never before the newest comment the summary
     * knows of, whatever the clock says.
     */
    suspend fun markRead(noteId: String): Result<Unit> = withContext(io) {
        runCatching {
            val latest = dao.summary(noteId)?.latestCreatedAt ?: 0L
            dao.upsertRead(CommentReadStateEntity(noteId, max(System.currentTimeMillis(), latest)))
        }
    }

    suspend fun compose(
        noteId: String,
        body: String,
        authorUserId: String,
        authorDeviceId: String,
        roomId: String,
        posted: Boolean,
    ): ComposeResult = withContext(io) {
        database.withTransaction<ComposeResult> {
            // A thread holds at most 100 comments and 128 KiB of body text.
            if (!posted) {
                // Only unposted comments are checked against the limits; posted ones always skip
                // both checks and are inserted.
                if (dao.countForNote(noteId) >= 100) return@withTransaction ComposeResult.ThreadFull
                val bytes = body.toByteArray(Charsets.UTF_8).size
                // Size is counted in UTF-8 bytes, not characters, so "é" adds 2 toward the
                // 131072-byte total.
                if (dao.totalBodyLength(noteId) + bytes > 131072) return@withTransaction ComposeResult.ThreadFull
            }
            val comment = Comment(
                noteId,
                UUID.randomUUID().toString(),
                authorUserId,
                authorDeviceId,
                body,
                System.currentTimeMillis(),
                if (posted) CommentState.QUEUED else CommentState.LIVE,
                null,
                if (posted) null else roomId,
            )
            dao.insert(comment.toEntity())
            ComposeResult.Sent(comment)
        }
    }

    suspend fun retryBlocked() {
        withContext(io) {
            // A failed release counts as zero woken, and the send is scheduled only when rows
            // actually changed.
            val woken = runCatching { dao.releaseBlockedCooldown() }.getOrDefault(0)
            if (woken > 0) runCatching { scheduler.scheduleSend() }
        }
    }

    suspend fun retryBlockedNow() {
        withContext(io) {
            val woken = runCatching { dao.retryBlockedNow() }.getOrDefault(0)
            if (woken > 0) runCatching { scheduler.scheduleSend() }
        }
    }

    suspend fun capturedIds(noteId: String): Set<String> = withContext(io) {
        runCatching { dao.byState(noteId, "CAPTURED").map { it.commentId }.toSet() }
            .getOrDefault(emptySet())
    }

    suspend fun queueCaptured(noteId: String) {
        withContext(io) {
            val queued = runCatching { dao.queueCaptured(noteId) }.getOrDefault(0)
            if (queued > 0) runCatching { scheduler.scheduleSend() }
        }
    }

    suspend fun merge(noteId: String, canonical: List<CommentDto>) {
        // One timestamp is shared by every row inserted in this merge.
        val now = System.currentTimeMillis()
        database.withTransaction {
            for (dto in canonical) {
                val existing = dao.find(noteId, dto.commentId)
                if (existing == null) {
                    dao.insert(
                        NoteCommentEntity(
                            noteId,
                            dto.commentId,
                            dto.authorUserId,
                            dto.authorDeviceId,
                            dto.body,
                            dto.clientCreatedAt,
                            "SAVED",
                            dto.sequence,
                            dto.roomId,
                            null,
                            now,
                        ),
                    )
                } else {
                    // Rows already held keep their body and state; only the sequence is taken from
                    // the server.
                    dao.updateSequence(
                        noteId = noteId,
                        commentId = dto.commentId,
                        sequence = dto.sequence,
                    )
                }
            }
        }
    }

    fun discardLiveAsync(noteId: String) {
        scope.launch {
            // Fire-and-forget: failures are swallowed, and the SupervisorJob keeps one failed
            // launch from cancelling the others.
            runCatching { dao.deleteLive(noteId) }
        }
    }

    suspend fun summarize(
        noteId: String,
        latestComment: CommentDto?,
        lastKnownCount: Int,
        authoritative: Boolean,
    ) {
        val existing = dao.summary(noteId)
        if (latestComment == null) {
            // A null latest comment removes the summary only when authoritative; otherwise the old
            // summary stays.
            if (authoritative && existing != null) {
                dao.deleteSummaries(listOf(noteId))
            }
        } else if (existing == null || existing.latestCreatedAt <= latestComment.createdAt) {
            val count = if (authoritative) {
                lastKnownCount
            } else {
                // Non-authoritative counts never shrink: a stored 7 with lastKnownCount 5 stays 7.
                max(lastKnownCount, existing?.count ?: 0)
            }

            dao.insertSummaries(
                listOf(
                    NoteCommentSummaryEntity(
                        noteId,
                        count,
                        latestComment.commentId,
                        latestComment.authorUserId,
                        latestComment.body.replace(Regex("\\s+"), " ").trim(),
                        latestComment.createdAt,
                    ),
                ),
            )
        }
    }

    suspend fun dropGone(noteId: String, keep: Set<String>) {
        // With an empty keep set, every held comment for the note is deleted.
        val held = dao.heldCommentIds(noteId).filterNot { it in keep }
        // Delete in chunks of 500 IDs so the IN list stays bounded.
        held.chunked(500).forEach { chunk -> dao.delete(noteId, chunk) }
    }
}
