/*
 * Stores one sync record per resource key.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.pritanix.data.local.entity.SyncStateEntity

/** When each resource was last synced. */
@Dao
interface SyncStateDao {
    /**
     * Null when the resource has no record yet.
     */
    @Query("SELECT * FROM sync_state WHERE resourceKey = :resourceKey")
    suspend fun get(resourceKey: String): SyncStateEntity?

    @Query("SELECT COUNT(*) FROM sync_state")
    suspend fun count(): Int

    /**
     * Overwrites any existing record for the same key; otherwise inserts a new one.
     */
    @Upsert
    suspend fun upsert(state: SyncStateEntity)
}
