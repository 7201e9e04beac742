package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.pritanix.data.local.entity.DrawingDraftEntity
import java.io.ByteArrayOutputStream

/**
 * Saved canvas drafts. The payload is read in chunks of 1 MiB, so a draft larger than a cursor
 * window still loads.
 */
@Dao
abstract class DrawingDraftDao {
    @Query("SELECT updatedAt FROM drawing_drafts WHERE draftKey = :draftKey")
    protected abstract suspend fun updatedAt(draftKey: String): Long?

    /** [start] is SQLite's 1-based byte offset; the cast to BLOB makes substr count bytes. */
    @Query("SELECT substr(CAST(payload AS BLOB), :start, 1048576) FROM drawing_drafts WHERE draftKey = :draftKey")
    protected abstract suspend fun payloadChunk(start: Int, draftKey: String): ByteArray?

    @Query("SELECT draftKey FROM drawing_drafts WHERE draftKey IN (:draftKeys)")
    protected abstract suspend fun existingKeys(draftKeys: List<String>): List<String>

    @Query("SELECT draftKey FROM drawing_drafts")
    abstract suspend fun keys(): List<String>

    @Upsert
    abstract suspend fun save(entity: DrawingDraftEntity)

    @Query("DELETE FROM drawing_drafts WHERE draftKey = :draftKey")
    abstract suspend fun delete(draftKey: String)

    /** Returns null when no row has this key, or when the row goes while its chunks are read. */
    @Transaction
    open suspend fun find(draftKey: String): DrawingDraftEntity? {
        val updatedAt = updatedAt(draftKey) ?: return null
        val stream = ByteArrayOutputStream()
        var offset = 1
        while (true) {
            val chunk = payloadChunk(offset, draftKey) ?: return null
            stream.write(chunk)
            // A short chunk is the last one.
            if (chunk.size < 1048576) break
            offset += chunk.size
        }
        // Decoded only once joined, because a chunk boundary can split a UTF-8 character.
        return DrawingDraftEntity(draftKey, stream.toString(Charsets.UTF_8.name()), updatedAt)
    }

    /** Returns the drafts of the keys that exist, each loaded through [find]. */
    open suspend fun findAll(draftKeys: List<String>): List<DrawingDraftEntity> =
        existingKeys(draftKeys).mapNotNull { find(it) }
}
