package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.pritanix.data.local.entity.PendingRevisionEntity
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The queue of revisions waiting to be sent. A row's payload is never read together with its
 * other columns: it is streamed separately by [readPayload] in chunks of 1 MiB. Rows come
 * oldest first, rowid breaking ties.
 */
@Dao
abstract class PendingRevisionDao {
    @Query("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions ORDER BY createdAt, rowid")
    abstract suspend fun pendingForAll(): List<PendingRevisionHeader>

    @Query("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions ORDER BY createdAt, rowid")
    protected abstract fun observeHeaders(): Flow<List<PendingRevisionHeader>>

    @Query("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions WHERE noteId = :noteId ORDER BY createdAt, rowid")
    abstract suspend fun headersForNote(noteId: String): List<PendingRevisionHeader>

    @Query("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions WHERE noteId = :noteId ORDER BY createdAt, rowid")
    protected abstract fun observeHeadersForNote(noteId: String): Flow<List<PendingRevisionHeader>>

    @Query("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions WHERE pendingId = :pendingId")
    abstract suspend fun header(pendingId: String): PendingRevisionHeader?

    /** [start] is SQLite's 1-based byte offset; the cast to BLOB makes substr count bytes. */
    @Query("SELECT substr(CAST(payload AS BLOB), :start, 1048576) FROM pending_revisions WHERE pendingId = :pendingId")
    protected abstract suspend fun payloadChunk(start: Int, pendingId: String): ByteArray?

    @Upsert
    abstract suspend fun upsert(entity: PendingRevisionEntity)

    @Query("DELETE FROM pending_revisions WHERE pendingId = :pendingId")
    abstract suspend fun delete(pendingId: String)

    @Query("DELETE FROM pending_revisions WHERE noteId = :noteId")
    abstract suspend fun deleteForNote(noteId: String)

    /** Reads the payload of one row; null if the row is missing. */
    @Transaction
    open suspend fun readPayload(pendingId: String): String? {
        val out = ByteArrayOutputStream()
        var offset = 1
        while (true) {
            val chunk = payloadChunk(offset, pendingId) ?: return null
            out.write(chunk)
            // A short chunk marks the end. Bytes are decoded once, so a UTF-8 character split
            // across two chunks is rejoined first.
            if (chunk.size < 1048576) return out.toString(Charsets.UTF_8.name())
            offset += chunk.size
        }
    }

    open suspend fun find(pendingId: String): PendingRevisionEntity? = header(pendingId)?.let { withPayloads(listOf(it)).firstOrNull() }

    /** Every queued row, oldest first. */
    open suspend fun sendable(): List<PendingRevisionEntity> = withPayloads(pendingForAll())

    /** The note's newest queued row. */
    open suspend fun latestFor(noteId: String): PendingRevisionEntity? =
        headersForNote(noteId).lastOrNull()?.let { withPayloads(listOf(it)).firstOrNull() }

    open fun observePending(): Flow<List<PendingRevisionEntity>> = observeHeaders().map { withPayloads(it) }

    open fun observeForNote(noteId: String): Flow<List<PendingRevisionEntity>> =
        observeHeadersForNote(noteId).map { withPayloads(it) }

    /** Rows whose payload is gone by the time it is read are left out. */
    private suspend fun withPayloads(headers: List<PendingRevisionHeader>): List<PendingRevisionEntity> =
        headers.mapNotNull { header -> readPayload(header.pendingId)?.let(header::withPayload) }
}
