/*
 * Room entity storing one cached profile row per other user, keyed by userId.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_peer_profiles")
data class CachedPeerProfileEntity(
    @PrimaryKey val userId: String,
    val displayName: String,
    val avatarMediaId: String?,
    val avatarVersion: Int,
    val cachedAt: Long
)
