/*
 * Room entity for cached_profile rows keyed by profileKey rather than userId, so the schema lets
 * one userId appear in several rows.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_profile")
data class CachedProfileEntity(
    @PrimaryKey val profileKey: String,
    val userId: String,
    val displayName: String,
    val deviceId: String,
    val hasFcmToken: Boolean,
    val cachedAt: Long,
    val avatarMediaId: String?,
    val avatarVersion: Int
)
