/*
 * Caches a user profile in the cached_profile table. The upsert adapter writes a profile by
 * inserting it and, on a conflict with an existing id, updating that row instead. find reads one
 * row back in a read-only call.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.pritanix.data.local.entity.CachedProfileEntity

public class ProfileCacheDao_Impl(
  public val __db: RoomDatabase,
) {
  public val __upsertAdapterOfCachedProfileEntity: EntityUpsertAdapter<CachedProfileEntity> =
      EntityUpsertAdapter<CachedProfileEntity>(object :
      EntityInsertAdapter<CachedProfileEntity>() {
    protected override fun createQuery(): String = "INSERT INTO `cached_profile` (`id`,`uid`,`displayName`,`handle`,`avatarUrl`,`cachedAt`) VALUES (?,?,?,?,?,?)"

    // Positions 1 to 6 follow the INSERT column list; id is widened to Long and a null avatarUrl
    // is stored as SQL NULL.
    protected override fun bind(statement: SQLiteStatement, entity: CachedProfileEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.uid)
      statement.bindText(3, entity.displayName)
      statement.bindText(4, entity.handle)
      val _tmpAvatarUrl: String? = entity.avatarUrl
      if (_tmpAvatarUrl == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpAvatarUrl)
      }
      statement.bindLong(6, entity.cachedAt)
    }
  }, object : EntityDeleteOrUpdateAdapter<CachedProfileEntity>() {
    protected override fun createQuery(): String = "UPDATE `cached_profile` SET `id` = ?,`uid` = ?,`displayName` = ?,`handle` = ?,`avatarUrl` = ?,`cachedAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CachedProfileEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.uid)
      statement.bindText(3, entity.displayName)
      statement.bindText(4, entity.handle)
      val _tmpAvatarUrl: String? = entity.avatarUrl
      if (_tmpAvatarUrl == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpAvatarUrl)
      }
      statement.bindLong(6, entity.cachedAt)
      // The seventh parameter is the WHERE key, so the update hits the row whose id equals the
      // entity's id.
      statement.bindLong(7, entity.id.toLong())
    }
  })

  /**
   * The query has no WHERE or ORDER BY and only the first row returned is used; an empty table
   * gives null, and with several rows SQLite does not promise which comes first.
   */
  public suspend fun find(): CachedProfileEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT id, uid, displayName, handle, avatarUrl, cachedAt FROM cached_profile")
    try {
      if (_stmt.step()) {
        CachedProfileEntity(
            id = _stmt.getLong(0).toInt(),
            uid = _stmt.getText(1),
            displayName = _stmt.getText(2),
            handle = _stmt.getText(3),
            avatarUrl = if (_stmt.isNull(4)) null else _stmt.getText(4),
            cachedAt = _stmt.getLong(5),
        )
      } else {
        null
      }
    } finally {
      _stmt.close()
    }
  }
}
