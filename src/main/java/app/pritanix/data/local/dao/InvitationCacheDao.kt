/*
 * Room access to the cached invitations. replace brings the table in line with a fresh list inside
 * one transaction.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.pritanix.data.local.entity.CachedInvitationEntity

/**
 * Cached invitations created by this user.
 */
@Dao
abstract class InvitationCacheDao {
    @Query("SELECT * FROM cached_invitations")
    abstract suspend fun all(): List<CachedInvitationEntity>

    @Query("DELETE FROM cached_invitations")
    abstract suspend fun clear()

    /**
     * Removes every row whose id is not listed; replace calls it only with at least one id.
     */
    @Query("DELETE FROM cached_invitations WHERE invitationId NOT IN (:ids)")
    protected abstract suspend fun deleteNotIn(ids: List<String>)

    @Upsert
    abstract suspend fun upsertAll(entities: List<CachedInvitationEntity>)

    /**
     * With REPLACE, a clashing row is deleted and the new one inserted, while upsertAll updates a
     * clashing row in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertReplacing(entities: List<CachedInvitationEntity>)

    @Query("UPDATE cached_invitations SET revokedAt = :revokedAt WHERE invitationId = :invitationId")
    abstract suspend fun markRevoked(invitationId: String, revokedAt: Long)

    /** Leaves exactly [entities] cached: unlisted rows go, listed rows are upserted. */
    @Transaction
    open suspend fun replace(entities: List<CachedInvitationEntity>) {
        // An empty list clears the table directly instead of calling deleteNotIn with no ids.
        if (entities.isEmpty()) {
            clear()
            return
        }
        deleteNotIn(entities.map { it.invitationId })
        upsertAll(entities)
    }
}
