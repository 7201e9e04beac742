/*
 * Stores one compatibility row per conversation id, and find reads it back.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.pritanix.data.local.entity.RevisionCompatibilityEntity

/** The stored revision-format requirement of each conversation. */
@Dao
interface RevisionCompatibilityDao {
    /**
     * Null for a conversation with no stored row; upsert overwrites an existing row.
     */
    @Query("SELECT * FROM revision_compatibility WHERE conversationId = :conversationId")
    suspend fun find(conversationId: String): RevisionCompatibilityEntity?

    @Upsert
    suspend fun upsert(entity: RevisionCompatibilityEntity)
}
