/*
 * Room entity caching relationships, one row per relationshipId, with the peer's id, name and
 * partner flag stored on the row.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_relationships")
data class CachedRelationshipEntity(
    @PrimaryKey val relationshipId: String,
    val type: String,
    val createdAt: Long,
    val peerUserId: String,
    val peerDisplayName: String,
    val peerHasPartner: Boolean
)
