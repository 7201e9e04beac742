package app.pritanix.data.local.entity

import androidx.room.Entity

/**
 * One row per user per conversation. Deleting the group detail row leaves its members in place.
 */
@Entity(
  tableName = "cached_group_members",
  primaryKeys = ["conversationId", "userId"],
)
public data class CachedGroupMemberEntity(
  public val conversationId: String,
  public val userId: String,
  public val displayName: String,
  public val role: String,
  public val joinedAt: Long,
)
