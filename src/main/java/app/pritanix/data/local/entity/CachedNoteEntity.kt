package app.pritanix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each note needs a matching cached_conversations row. Deleting that conversation deletes the
 * note, and changing its conversationId updates the note.
 */
@Entity(
  tableName = "cached_notes",
  foreignKeys = [ForeignKey(entity = CachedConversationEntity::class, parentColumns = arrayOf("conversationId"), childColumns = arrayOf("conversationId"), onDelete = 5, onUpdate = 5, deferred = false)],
  indices = [Index(value = ["conversationId"], name = "index_cached_notes_conversationId", unique = false)],
)
/**
 * backgroundColor defaults to null and backgroundIsPaper to false (stored as 0).
 */
public data class CachedNoteEntity(
  @PrimaryKey
  public val noteId: String,
  public val conversationId: String,
  public val creatorUserId: String,
  public val backgroundMediaId: String?,
  @ColumnInfo(defaultValue = "NULL")
  public val backgroundColor: Int?,
  public val currentRevisionId: String?,
  public val currentSequence: Int,
  public val createdAt: Long,
  public val updatedAt: Long,
  public val cachedAt: Long,
  @ColumnInfo(defaultValue = "0")
  public val backgroundIsPaper: Boolean,
)
