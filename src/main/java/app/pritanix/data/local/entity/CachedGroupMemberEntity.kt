package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * One row per user per conversation. Deleting the group detail row removes its members, and the
 * conversationId index serves that lookup.
 */
@Entity(
  tableName = "cached_group_members",
  primaryKeys = ["conversationId", "userId"],
  foreignKeys = [ForeignKey(entity = CachedGroupDetailEntity::class, parentColumns = arrayOf("conversationId"), childColumns = arrayOf("conversationId"), onDelete = 5, onUpdate = 5, deferred = false)],
  indices = [Index(value = ["conversationId"], name = "index_cached_group_members_conversationId", unique = false)],
)
public data class CachedGroupMemberEntity(
  public val conversationId: String,
  public val userId: String,
  public val displayName: String,
  public val role: String,
  public val joinedAt: Long,
)
