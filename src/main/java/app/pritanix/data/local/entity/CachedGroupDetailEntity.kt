package app.pritanix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Parent of cached_group_members: deleting or re-keying a row cascades to its members.
 */
@Entity(tableName = "cached_group_detail")
public data class CachedGroupDetailEntity(
  @PrimaryKey
  public val conversationId: String,
  public val name: String,
  public val ownerUserId: String,
  @ColumnInfo(defaultValue = "0")
  public val membershipVersion: Int,
  public val memberCount: Int,
  public val myRole: String,
  public val accessible: Boolean,
  public val refreshedAt: Long,
)
