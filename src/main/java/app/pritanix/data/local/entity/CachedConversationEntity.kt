package app.pritanix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Parent of cached_notes: deleting a row also deletes its notes (CASCADE), and a note cannot be
 * inserted before its conversation exists.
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
  @ColumnInfo(defaultValue = "NULL")
  public val name: String?,
  @ColumnInfo(defaultValue = "NULL")
  public val ownerUserId: String?,
  @ColumnInfo(defaultValue = "0")
  public val membershipVersion: Int,
  @ColumnInfo(defaultValue = "0")
  public val inaccessible: Boolean,
  @ColumnInfo(defaultValue = "NULL")
  public val latestNoteId: String?,
  @ColumnInfo(defaultValue = "NULL")
  public val latestRevisionId: String?,
  @ColumnInfo(defaultValue = "NULL")
  public val latestNoteAt: Long?,
  @ColumnInfo(defaultValue = "NULL")
  public val streakJson: String?,
)
