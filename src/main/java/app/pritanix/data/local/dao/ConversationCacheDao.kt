/*
 * Room access to the cached conversation list: lookups, marks and deletes by id, plus bulk reads
 * ordered by updatedAt, newest first. replaceAll runs clear and then upsertAll inside one
 * transaction, so the swap commits as a whole or not at all.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.pritanix.data.local.entity.CachedConversationEntity
import kotlinx.coroutines.flow.Flow

/**
 * Cached conversation rows, newest update first.
 */
@Dao
abstract class ConversationCacheDao {
    /**
     * A one-time read with the same ordering that observeAll emits.
     */
    @Query("SELECT * FROM cached_conversations ORDER BY updatedAt DESC")
    abstract suspend fun all(): List<CachedConversationEntity>

    /** Every cached row, newest update first, emitted again on each change to the table. */
    @Query("SELECT * FROM cached_conversations ORDER BY updatedAt DESC")
    abstract fun observeAll(): Flow<List<CachedConversationEntity>>

    /**
     * Returns true as soon as one row matches, without loading the row.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM cached_conversations WHERE conversationId = :conversationId)")
    abstract suspend fun existsById(conversationId: String): Boolean

    @Query("SELECT * FROM cached_conversations WHERE conversationId = :conversationId")
    abstract suspend fun find(conversationId: String): CachedConversationEntity?

    @Query("UPDATE cached_conversations SET inaccessible = 1 WHERE conversationId = :conversationId")
    abstract suspend fun markInaccessible(conversationId: String)

    @Query("DELETE FROM cached_conversations WHERE conversationId = :conversationId")
    abstract suspend fun delete(conversationId: String)

    @Query("DELETE FROM cached_conversations")
    abstract suspend fun clear()

    /**
     * Inserts the row, or updates it when a row with its primary key already exists.
     */
    @Upsert
    abstract suspend fun upsert(entity: CachedConversationEntity)

    @Upsert
    abstract suspend fun upsertAll(items: List<CachedConversationEntity>)

    /** Replaces every cached conversation with [items] in one transaction. */
    @Transaction
    open suspend fun replaceAll(items: List<CachedConversationEntity>) {
        // Clearing first drops every row missing from items; with an empty list the cache ends up
        // empty.
        clear()
        upsertAll(items)
    }
}
