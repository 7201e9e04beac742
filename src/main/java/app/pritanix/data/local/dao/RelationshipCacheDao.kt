/*
 * Keeps the cached relationship list, newest first. replace runs its delete and its upsert in one
 * transaction, so both steps commit together.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.pritanix.data.local.entity.CachedRelationshipEntity
import kotlinx.coroutines.flow.Flow

/** Cached friend and partner relationships, newest first. */
@Dao
abstract class RelationshipCacheDao {
    @Query("SELECT * FROM cached_relationships ORDER BY createdAt DESC")
    abstract suspend fun all(): List<CachedRelationshipEntity>

    @Query("SELECT * FROM cached_relationships ORDER BY createdAt DESC")
    abstract fun observe(): Flow<List<CachedRelationshipEntity>>

    @Query("DELETE FROM cached_relationships WHERE peerUserId = :peerUserId")
    abstract suspend fun deleteForPeer(peerUserId: String)

    @Query("DELETE FROM cached_relationships")
    abstract suspend fun clear()

    @Query("DELETE FROM cached_relationships WHERE relationshipId NOT IN (:ids)")
    protected abstract suspend fun deleteNotIn(ids: List<String>)

    @Upsert
    abstract suspend fun upsertAll(items: List<CachedRelationshipEntity>)

    /** Leaves exactly [items] cached: unlisted rows go, listed rows are upserted. */
    @Transaction
    open suspend fun replace(items: List<CachedRelationshipEntity>) {
        // An empty list means nothing should stay cached, so the table is cleared outright.
        if (items.isEmpty()) {
            clear()
            return
        }
        // Example: with r1 and r3 cached and items r1 and r2, r3 is deleted here, then upsertAll
        // updates r1 and inserts r2.
        deleteNotIn(items.map { it.relationshipId })
        upsertAll(items)
    }
}
