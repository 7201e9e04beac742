package app.pritanix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cached conversation. Its notes are not tied to it by a foreign key: NoteCacheDao
 * .deleteConversation removes them.
 */
@Entity(tableName = "cached_conversations")
public data class CachedConversationEntity(
  @PrimaryKey
  public val conversationId: String,
  public val type: String,
  public val createdAt: Long,
  public val updatedAt: Long,
  public val membersJson: String,
  public val cachedAt: Long,
  public val name: String?,
  public val ownerUserId: String?,
  @ColumnInfo(defaultValue = "1")
  public val membershipVersion: Int,
  @ColumnInfo(defaultValue = "0")
  public val inaccessible: Boolean,
  public val latestNoteId: String?,
  public val latestRevisionId: String?,
  public val latestNoteAt: Long?,
  public val streakJson: String?,
)
