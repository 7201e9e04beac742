/*
 * Keeps the cached_relationships table in step with a fresh list of relationships. replaceAll
 * first deletes every row whose relationshipId is absent from the list, then upserts each item,
 * inserting new ones and updating existing ones by relationshipId. The delete and the upsert run
 * as two separate write transactions, in that order.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.pritanix.data.local.entity.CachedRelationshipEntity

public class RelationshipCacheDao_Impl(
  public val __db: RoomDatabase,
) {
  /**
   * A conflicting insert falls back to the UPDATE keyed on relationshipId.
   */
  public val __upsertAdapterOfCachedRelationshipEntity:
      EntityUpsertAdapter<CachedRelationshipEntity> =
      EntityUpsertAdapter<CachedRelationshipEntity>(object :
      EntityInsertAdapter<CachedRelationshipEntity>() {
    protected override fun createQuery(): String = "INSERT INTO `cached_relationships` (`relationshipId`,`otherUid`,`otherDisplayName`,`otherHandle`,`otherCanvasId`,`otherCanvasThumbUrl`,`cachedAt`) VALUES (?,?,?,?,?,?,?)"

    // Parameters follow the INSERT column list; both nullable canvas fields are bound as SQL NULL
    // when absent.
    protected override fun bind(statement: SQLiteStatement, entity: CachedRelationshipEntity) {
      statement.bindText(1, entity.relationshipId)
      statement.bindText(2, entity.otherUid)
      statement.bindText(3, entity.otherDisplayName)
      statement.bindText(4, entity.otherHandle)
      val _tmpOtherCanvasId: String? = entity.otherCanvasId
      if (_tmpOtherCanvasId == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpOtherCanvasId)
      }
      val _tmpOtherCanvasThumbUrl: String? = entity.otherCanvasThumbUrl
      if (_tmpOtherCanvasThumbUrl == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpOtherCanvasThumbUrl)
      }
      statement.bindLong(7, entity.cachedAt)
    }
  }, object : EntityDeleteOrUpdateAdapter<CachedRelationshipEntity>() {
    protected override fun createQuery(): String = "UPDATE `cached_relationships` SET `relationshipId` = ?,`otherUid` = ?,`otherDisplayName` = ?,`otherHandle` = ?,`otherCanvasId` = ?,`otherCanvasThumbUrl` = ?,`cachedAt` = ? WHERE `relationshipId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CachedRelationshipEntity) {
      statement.bindText(1, entity.relationshipId)
      statement.bindText(2, entity.otherUid)
      statement.bindText(3, entity.otherDisplayName)
      statement.bindText(4, entity.otherHandle)
      val _tmpOtherCanvasId: String? = entity.otherCanvasId
      if (_tmpOtherCanvasId == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpOtherCanvasId)
      }
      val _tmpOtherCanvasThumbUrl: String? = entity.otherCanvasThumbUrl
      if (_tmpOtherCanvasThumbUrl == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpOtherCanvasThumbUrl)
      }
      statement.bindLong(7, entity.cachedAt)
      statement.bindText(8, entity.relationshipId)
    }
  })

  public suspend fun replaceAll(items: ArrayList<CachedRelationshipEntity>) {
    // An empty list means no relationship should remain, so every row is deleted and nothing is
    // upserted.
    if (items.isEmpty()) {
      performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM cached_relationships")
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
      return
    }
    val _relationshipIds: List<String> = items.map { it.relationshipId }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM cached_relationships WHERE relationshipId NOT IN (")
    val _inputSize: Int = _relationshipIds.size
    // Writes one comma-separated placeholder per id; three items give NOT IN (?,?,?), and a
    // duplicated id gets its own placeholder.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound from position 1 in list order, matching the placeholders one to one.
        for (_item: String in _relationshipIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
    // With rows A, B and C cached and items B and D, the delete removes A and C; the upsert then
    // updates B and inserts D, leaving exactly B and D.
    performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfCachedRelationshipEntity.upsert(_connection, items)
    }
  }
}
