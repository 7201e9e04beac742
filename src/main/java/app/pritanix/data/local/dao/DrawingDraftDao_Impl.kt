/*
 * Stores drawing drafts as JSON text keyed by draftKey in the drawing_drafts table. Writes go
 * through an upsert adapter that inserts a draft or updates the row with the same key. find runs
 * in one read-only transaction: it first reads updatedAt, which also tells whether the draft
 * exists, and then reads the JSON in 1 MiB byte chunks that it joins and decodes. findAll first
 * selects which of the requested keys exist and then calls find for each of them, and delete
 * removes a draft by key.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.pritanix.data.local.entity.DrawingDraftEntity

import java.io.ByteArrayOutputStream

import kotlin.text.Charsets

class DrawingDraftDao_Impl(
  __db: RoomDatabase,
) : DrawingDraftDao {
  val __db: RoomDatabase

  /**
   * Used by upsert; a conflict on draftKey turns the insert into the UPDATE below, which replaces
   * json and updatedAt.
   */
  val __upsertAdapterOfDrawingDraftEntity: EntityUpsertAdapter<DrawingDraftEntity>

  init {
    this.__db = __db
    val _insertAdapter =
        object : EntityInsertAdapter<DrawingDraftEntity>() {
          protected override fun createQuery(): String =
              "INSERT INTO `drawing_drafts` (`draftKey`,`json`,`updatedAt`) VALUES (?,?,?)"

          protected override fun bind(statement: SQLiteStatement, entity: DrawingDraftEntity) {
            statement.bindText(1, entity.draftKey)
            statement.bindText(2, entity.json)
            statement.bindLong(3, entity.updatedAt)
          }
        }
    val _updateAdapter =
        object : EntityDeleteOrUpdateAdapter<DrawingDraftEntity>() {
          protected override fun createQuery(): String =
              "UPDATE `drawing_drafts` SET `draftKey` = ?,`json` = ?,`updatedAt` = ? WHERE `draftKey` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: DrawingDraftEntity) {
            statement.bindText(1, entity.draftKey)
            statement.bindText(2, entity.json)
            statement.bindLong(3, entity.updatedAt)
            statement.bindText(4, entity.draftKey)
          }
        }
    this.__upsertAdapterOfDrawingDraftEntity =
        EntityUpsertAdapter<DrawingDraftEntity>(_insertAdapter, _updateAdapter)
  }

  /**
   * Runs inside one transaction, so updatedAt and every chunk come from the same state of the row.
   * If no row matches, null is returned before any JSON is read.
   */
  public override suspend fun find(draftKey: String): DrawingDraftEntity? = performSuspending(__db, true, true) { _txConnection ->
    val _updatedAt: Long = _txConnection.let { _connection ->
      val _sql: String = "SELECT updatedAt FROM drawing_drafts WHERE draftKey = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, draftKey)
        if (_stmt.step()) {
          val _result: Long?
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
          _result
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    } ?: return@performSuspending null
    // The JSON is read in chunks of 1 MiB; a shorter chunk is the last one.
    val _stream = ByteArrayOutputStream()
    // substr on the BLOB cast counts bytes from 1, so the offset moves by bytes read. For
    // 2,500,000 bytes the offsets are 1, then 1,048,577, then 2,097,153, and the last chunk of
    // 402,848 bytes ends the loop.
    var _offset: Int = 1
    while (true) {
      val _start: Int = _offset
      val _chunk: ByteArray = _txConnection.let { _connection ->
        val _sql: String = "SELECT substr(CAST(json AS BLOB), ?, 1048576) FROM drawing_drafts WHERE draftKey = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.bindLong(1, _start.toLong())
          _stmt.bindText(2, draftKey)
          if (_stmt.step()) {
            val _result: ByteArray?
            if (_stmt.isNull(0)) {
              _result = null
            } else {
              _result = _stmt.getBlob(0)
            }
            _result
          } else {
            null
          }
        } finally {
          _stmt.close()
        }
      } ?: return@performSuspending null
      _stream.write(_chunk)
      if (_chunk.size < 1048576) {
        break
      }
      _offset += _chunk.size
    }
    // UTF-8 decoding happens only after all chunks are joined, so a multi-byte character split
    // across two chunks still decodes correctly.
    DrawingDraftEntity(draftKey = draftKey,json = _stream.toString(Charsets.UTF_8.name()),updatedAt = _updatedAt)
  }

  public override suspend fun findAll(draftKeys: List<String>): List<DrawingDraftEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT draftKey FROM drawing_drafts WHERE draftKey IN (")
    // Appends one ? per key; for an empty list no placeholders are added and the IN list matches
    // no rows.
    appendPlaceholders(_stringBuilder, draftKeys.size)
    val _sql: String = _stringBuilder.append(")").toString()
    val _keys: List<String> = performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in draftKeys) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
    // Each find opens its own transaction, and mapNotNull drops keys whose row disappeared after
    // the key query. Results follow the row order of that query, not the order of draftKeys, and a
    // key repeated in draftKeys matches its row only once.
    return _keys.mapNotNull { find(it) }
  }

  public override suspend fun upsert(entity: DrawingDraftEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfDrawingDraftEntity.upsert(_connection, entity)
  }

  /**
   * Removes the draft with this key in a write transaction; a missing key deletes nothing.
   */
  public override suspend fun delete(draftKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM drawing_drafts WHERE draftKey = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, draftKey)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
}
