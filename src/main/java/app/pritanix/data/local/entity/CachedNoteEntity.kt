/*
 * Room row for one cached note, keyed by noteId. It is tied to its conversation only through the
 * conversationId column, with no foreign key.
 */
package app.pritanix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexed by conversationId and updatedAt, as the migrations create the table.
 */
@Entity(
  tableName = "cached_notes",
  indices = [Index(value = ["conversationId"], name = "index_cached_notes_conversationId", unique = false), Index(value = ["updatedAt"], name = "index_cached_notes_updatedAt", unique = false)],
)
/**
 * The column default for backgroundIsPaper is 0, read as false, for any SQL insert that omits it.
 * The revision, media and color fields may be null.
 */
public data class CachedNoteEntity(
  @PrimaryKey
  public val noteId: String,
  public val conversationId: String,
  public val creatorUserId: String,
  public val backgroundMediaId: String?,
  public val backgroundColor: Int?,
  public val currentRevisionId: String?,
  public val currentSequence: Int,
  public val createdAt: Long,
  public val updatedAt: Long,
  public val cachedAt: Long,
  @ColumnInfo(defaultValue = "0")
  public val backgroundIsPaper: Boolean,
)
