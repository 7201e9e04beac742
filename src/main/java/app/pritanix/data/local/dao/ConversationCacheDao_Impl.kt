/*
 * Keeps a local cache of conversation rows in the cached_conversations table through Room. The
 * constructor builds one upsert adapter from an INSERT statement and an UPDATE keyed on
 * conversationId, and both replaceAll and upsert write through it. all reads every row back with
 * pinned rows first and then by newest activity, rebuilding each entity column by column. Booleans
 * are stored as 1 or 0 integers and turned back into booleans on read, and delete removes a single
 * row by its id.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.pritanix.data.local.entity.CachedConversationEntity

class ConversationCacheDao_Impl(
  __db: RoomDatabase,
) : ConversationCacheDao {
  /**
   * Database that every method hands to performSuspending to get a connection and, for writes, a
   * transaction.
   */
  val __db: RoomDatabase

  /**
   * Used by both replaceAll and upsert: it runs the insert adapter first and, when the insert hits
   * a key conflict, runs the update adapter for that entity instead.
   */
  val __upsertAdapterOfCachedConversationEntity: EntityUpsertAdapter<CachedConversationEntity>

  init {
    this.__db = __db
    val _insertAdapter =
        object : EntityInsertAdapter<CachedConversationEntity>() {
          protected override fun createQuery(): String =
              "INSERT INTO `cached_conversations` (`conversationId`,`type`,`title`,`peerId`,`lastPreview`,`lastActivity`,`unread`,`muted`,`pinned`) VALUES (?,?,?,?,?,?,?,?,?)"

          // Parameter positions 1 to 9 follow the column list in the INSERT text; a null peerId or
          // lastPreview is bound as SQL NULL rather than as text.
          protected override fun bind(statement: SQLiteStatement, entity: CachedConversationEntity) {
            statement.bindText(1, entity.conversationId)
            statement.bindText(2, entity.type)
            statement.bindText(3, entity.title)
            val _tmpPeerId: String? = entity.peerId
            if (_tmpPeerId == null) {
              statement.bindNull(4)
            } else {
              statement.bindText(4, _tmpPeerId)
            }
            val _tmpLastPreview: String? = entity.lastPreview
            if (_tmpLastPreview == null) {
              statement.bindNull(5)
            } else {
              statement.bindText(5, _tmpLastPreview)
            }
            statement.bindLong(6, entity.lastActivity)
            statement.bindLong(7, entity.unread.toLong())
            // muted and pinned are written as 1 for true and 0 for false; all() maps them back
            // with a nonzero check.
            val _tmp: Int = if (entity.muted) 1 else 0
            statement.bindLong(8, _tmp.toLong())
            val _tmp_1: Int = if (entity.pinned) 1 else 0
            statement.bindLong(9, _tmp_1.toLong())
          }
        }
    val _updateAdapter =
        object : EntityDeleteOrUpdateAdapter<CachedConversationEntity>() {
          protected override fun createQuery(): String =
              "UPDATE `cached_conversations` SET `conversationId` = ?,`type` = ?,`title` = ?,`peerId` = ?,`lastPreview` = ?,`lastActivity` = ?,`unread` = ?,`muted` = ?,`pinned` = ? WHERE `conversationId` = ?"

          // Binds the same nine values as the insert, then conversationId again at position 10 for
          // the WHERE clause, so the row is found by its id.
          protected override fun bind(statement: SQLiteStatement, entity: CachedConversationEntity) {
            statement.bindText(1, entity.conversationId)
            statement.bindText(2, entity.type)
            statement.bindText(3, entity.title)
            val _tmpPeerId: String? = entity.peerId
            if (_tmpPeerId == null) {
              statement.bindNull(4)
            } else {
              statement.bindText(4, _tmpPeerId)
            }
            val _tmpLastPreview: String? = entity.lastPreview
            if (_tmpLastPreview == null) {
              statement.bindNull(5)
            } else {
              statement.bindText(5, _tmpLastPreview)
            }
            statement.bindLong(6, entity.lastActivity)
            statement.bindLong(7, entity.unread.toLong())
            val _tmp: Int = if (entity.muted) 1 else 0
            statement.bindLong(8, _tmp.toLong())
            val _tmp_1: Int = if (entity.pinned) 1 else 0
            statement.bindLong(9, _tmp_1.toLong())
            statement.bindText(10, entity.conversationId)
          }
        }
    this.__upsertAdapterOfCachedConversationEntity =
        EntityUpsertAdapter<CachedConversationEntity>(_insertAdapter, _updateAdapter)
  }

  /**
   * Each of the two performSuspending blocks is its own write transaction. Afterwards only the
   * rows in items remain, so an empty list leaves the table empty. A conversationId repeated in
   * items conflicts on its second insert and is updated, so the last copy wins.
   */
  public override suspend fun replaceAll(items: List<CachedConversationEntity>) {
    // Clear the cache first, then write the new items.
    performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM cached_conversations"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
    performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfCachedConversationEntity.upsert(_connection, items)
    }
  }

  /**
   * Inserts the conversation, or overwrites every column of the existing row with the same
   * conversationId, in one write transaction.
   */
  public override suspend fun upsert(entity: CachedConversationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCachedConversationEntity.upsert(_connection, entity)
  }

  public override suspend fun all(): List<CachedConversationEntity> {
    // pinned is stored as 1 or 0, so DESC puts pinned rows first, and within each group the larger
    // lastActivity comes first. For example, a pinned row with lastActivity 100 sorts above an
    // unpinned row with 500.
    val _sql: String = "SELECT * FROM cached_conversations ORDER BY pinned DESC, lastActivity DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * fixes no column order, so each index is looked up by name, and the lookup
        // throws if a column is absent.
        val _columnIndexOfConversation: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPeerId: Int = getColumnIndexOrThrow(_stmt, "peerId")
        val _columnIndexOfLastPreview: Int = getColumnIndexOrThrow(_stmt, "lastPreview")
        val _columnIndexOfLastActivity: Int = getColumnIndexOrThrow(_stmt, "lastActivity")
        val _columnIndexOfUnread: Int = getColumnIndexOrThrow(_stmt, "unread")
        val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _result: MutableList<CachedConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedConversationEntity
          val _tmpConversation: String
          _tmpConversation = _stmt.getText(_columnIndexOfConversation)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPeerId: String?
          if (_stmt.isNull(_columnIndexOfPeerId)) {
            _tmpPeerId = null
          } else {
            _tmpPeerId = _stmt.getText(_columnIndexOfPeerId)
          }
          val _tmpLastPreview: String?
          if (_stmt.isNull(_columnIndexOfLastPreview)) {
            _tmpLastPreview = null
          } else {
            _tmpLastPreview = _stmt.getText(_columnIndexOfLastPreview)
          }
          val _tmpLastActivity: Long
          _tmpLastActivity = _stmt.getLong(_columnIndexOfLastActivity)
          val _tmpUnread: Int
          // unread is read as a 64-bit integer and narrowed to Int with toInt.
          _tmpUnread = _stmt.getLong(_columnIndexOfUnread).toInt()
          val _tmpMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
          _tmpMuted = _tmp != 0
          val _tmpPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_1 != 0
          _item =
              CachedConversationEntity(_tmpConversation,_tmpType,_tmpTitle,_tmpPeerId,_tmpLastPreview,_tmpLastActivity,_tmpUnread,_tmpMuted,_tmpPinned)
          _result.add(_item)
        }
        // An empty table gives an empty list, not null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this conversationId in a write transaction; an id with no row deletes
   * nothing and raises no error.
   */
  public override suspend fun delete(conversationId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cached_conversations WHERE conversationId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, conversationId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
}
