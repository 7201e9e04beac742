/*
 * Reads and writes cached profiles of other users, keyed by userId.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.pritanix.data.local.entity.CachedPeerProfileEntity

/** Cached names and avatars of other users. */
@Dao
interface PeerProfileCacheDao {
    /**
     * Null when the user has no cached row.
     */
    @Query("SELECT * FROM cached_peer_profiles WHERE userId = :userId")
    suspend fun forUser(userId: String): CachedPeerProfileEntity?

    @Query("SELECT * FROM cached_peer_profiles")
    suspend fun peerProfileRows(): List<CachedPeerProfileEntity>

    /**
     * Inserts a new profile, or updates the existing row with the same key.
     */
    @Upsert
    suspend fun upsert(profile: CachedPeerProfileEntity)
}
