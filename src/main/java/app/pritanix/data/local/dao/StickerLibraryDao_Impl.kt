/*
 * Saves stickers into saved_stickers. put hands one entity to the insert adapter inside a write
 * transaction. Because the statement is INSERT OR REPLACE, a sticker that conflicts with an
 * existing row on a unique constraint replaces that row instead of failing.
 */
package app.pritanix.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.pritanix.data.local.entity.SavedStickerEntity

public class StickerLibraryDao_Impl(
  public val __db: RoomDatabase,
) {
  public val __insertAdapterOfSavedStickerEntity: androidx.room.EntityInsertAdapter<SavedStickerEntity>

  init {
    this.__insertAdapterOfSavedStickerEntity = object : androidx.room.EntityInsertAdapter<SavedStickerEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `saved_stickers` (`id`,`mediaUrl`,`thumbUrl`,`kind`,`lastUsedAt`) VALUES (?,?,?,?,?)"

      // Parameters follow the column list; a null thumbUrl is stored as SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: SavedStickerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.mediaUrl)
        val _tmpThumbUrl: String? = entity.thumbUrl
        if (_tmpThumbUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpThumbUrl)
        }
        statement.bindText(4, entity.kind)
        statement.bindLong(5, entity.lastUsedAt)
      }
    }
  }

  public suspend fun put(sticker: SavedStickerEntity) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSavedStickerEntity.insert(_connection, sticker)
    }
  }
}
