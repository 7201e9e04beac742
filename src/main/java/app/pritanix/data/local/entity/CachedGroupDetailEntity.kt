package app.pritanix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cached group. Its members are kept apart and removed by GroupCacheDao.clearGroup.
 */
@Entity(tableName = "cached_group_details")
public data class CachedGroupDetailEntity(
  @PrimaryKey
  public val conversationId: String,
  public val name: String,
  public val ownerUserId: String,
  public val membershipVersion: Int,
  public val memberCount: Int,
  public val myRole: String,
  public val accessible: Boolean,
  public val refreshedAt: Long,
)
