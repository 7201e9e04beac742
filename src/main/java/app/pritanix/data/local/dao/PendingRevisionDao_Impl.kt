/*
 * Stores and reads entries of the pending_queue table without ever fetching overlayJson together
 * with the other columns. Writes go through the upsert adapter or a keyed DELETE, each inside a
 * write transaction. Reads first fetch the payload-free columns as a PendingRevisionHeader.
 * readPayload then pulls overlayJson in 1048576-byte slices, and withPayload joins the two back
 * into a PendingRevisionEntity. An entry whose header or payload read finds no row yields null.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.pritanix.data.local.entity.PendingRevisionEntity
import kotlin.text.Charsets

public class PendingRevisionDao_Impl(
  public val __db: RoomDatabase,
) {
  /**
   * Tries the INSERT below and, when it fails on a key conflict, runs the UPDATE keyed on
   * pendingId, so saving an existing entry overwrites every column instead of failing.
   */
  public val __upsertAdapterOfPendingRevisionEntity: EntityUpsertAdapter<PendingRevisionEntity> =
      EntityUpsertAdapter<PendingRevisionEntity>(object : EntityInsertAdapter<PendingRevisionEntity>()
      {
    protected override fun createQuery(): String = "INSERT INTO `pending_queue` (`baseSequence`,`attempts`,`createdAt`,`updatedAt`,`pendingId`,`noteId`,`overlayJson`,`liveSessionId`,`state`,`lastFailure`,`roomId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    // Parameter positions 1 to 11 follow the INSERT column list; baseSequence and attempts are
    // widened to Long, and the three nullable text columns get SQL NULL when absent.
    protected override fun bind(statement: SQLiteStatement, entity: PendingRevisionEntity) {
      statement.bindLong(1, entity.baseSequence.toLong())
      statement.bindLong(2, entity.attempts.toLong())
      statement.bindLong(3, entity.createdAt)
      statement.bindLong(4, entity.updatedAt)
      statement.bindText(5, entity.pendingId)
      statement.bindText(6, entity.noteId)
      statement.bindText(7, entity.overlayJson)
      val _tmpLiveSessionId: String? = entity.liveSessionId
      if (_tmpLiveSessionId == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpLiveSessionId)
      }
      statement.bindText(9, entity.state)
      val _tmpLastFailure: String? = entity.lastFailure
      if (_tmpLastFailure == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpLastFailure)
      }
      val _tmpRoomId: String? = entity.roomId
      if (_tmpRoomId == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpRoomId)
      }
    }
  }, object : EntityDeleteOrUpdateAdapter<PendingRevisionEntity>() {
    protected override fun createQuery(): String = "UPDATE `pending_queue` SET `baseSequence` = ?,`attempts` = ?,`createdAt` = ?,`updatedAt` = ?,`pendingId` = ?,`noteId` = ?,`overlayJson` = ?,`liveSessionId` = ?,`state` = ?,`lastFailure` = ?,`roomId` = ? WHERE `pendingId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: PendingRevisionEntity) {
      statement.bindLong(1, entity.baseSequence.toLong())
      statement.bindLong(2, entity.attempts.toLong())
      statement.bindLong(3, entity.createdAt)
      statement.bindLong(4, entity.updatedAt)
      statement.bindText(5, entity.pendingId)
      statement.bindText(6, entity.noteId)
      statement.bindText(7, entity.overlayJson)
      val _tmpLiveSessionId: String? = entity.liveSessionId
      if (_tmpLiveSessionId == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpLiveSessionId)
      }
      statement.bindText(9, entity.state)
      val _tmpLastFailure: String? = entity.lastFailure
      if (_tmpLastFailure == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpLastFailure)
      }
      val _tmpRoomId: String? = entity.roomId
      if (_tmpRoomId == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpRoomId)
      }
      // Position 12 fills the WHERE clause, so the row updated is the one with this entity's
      // pendingId.
      statement.bindText(12, entity.pendingId)
    }
  })

  public suspend fun upsert(entity: PendingRevisionEntity) {
    // The false, true arguments ask Room for a writable connection inside a transaction.
    return performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfPendingRevisionEntity.upsert(_connection, entity)
    }
  }

  public suspend fun delete(pendingId: String) {
    val _sql: String = "\n        DELETE FROM pending_queue\n        WHERE pendingId = ?\n    "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pendingId)
        // A pendingId with no row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public suspend fun find(pendingId: String): PendingRevisionEntity? {
    // Reads every column except overlayJson in a read-only call; no matching row returns null
    // before any payload read.
    val header: PendingRevisionHeader = performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_queue WHERE pendingId = ?")
      try {
        _stmt.bindText(1, pendingId)
        if (_stmt.step()) {
          // Column indexes follow this SELECT's order, not the INSERT order; baseSequence and
          // attempts come back as Long and are narrowed to Int.
          PendingRevisionHeader(
              pendingId = _stmt.getText(0),
              noteId = _stmt.getText(1),
              baseSequence = _stmt.getLong(2).toInt(),
              liveSessionId = if (_stmt.isNull(3)) null else _stmt.getText(3),
              state = _stmt.getText(4),
              attempts = _stmt.getLong(5).toInt(),
              lastFailure = if (_stmt.isNull(6)) null else _stmt.getText(6),
              createdAt = _stmt.getLong(7),
              updatedAt = _stmt.getLong(8),
              roomId = if (_stmt.isNull(9)) null else _stmt.getText(9),
          )
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    } ?: return null
    // The payload is read in separate calls after the header, so a row deleted in between also
    // gives null.
    val json = readPayload(pendingId) ?: return null
    return header.withPayload(json)
  }

  public suspend fun sendable(): List<PendingRevisionEntity> {
    // Returns every row, oldest createdAt first, with no filter on state.
    val headers: List<PendingRevisionHeader> = performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_queue ORDER BY createdAt")
      try {
        val _result: MutableList<PendingRevisionHeader> = mutableListOf()
        while (_stmt.step()) {
          _result.add(
              PendingRevisionHeader(
                  pendingId = _stmt.getText(0),
                  noteId = _stmt.getText(1),
                  baseSequence = _stmt.getLong(2).toInt(),
                  liveSessionId = if (_stmt.isNull(3)) null else _stmt.getText(3),
                  state = _stmt.getText(4),
                  attempts = _stmt.getLong(5).toInt(),
                  lastFailure = if (_stmt.isNull(6)) null else _stmt.getText(6),
                  createdAt = _stmt.getLong(7),
                  updatedAt = _stmt.getLong(8),
                  roomId = if (_stmt.isNull(9)) null else _stmt.getText(9),
              )
          )
        }
        _result
      } finally {
        _stmt.close()
      }
    }
    // Entries whose payload read finds no row are dropped, not returned without overlayJson.
    return headers.mapNotNull { header ->
      readPayload(header.pendingId)?.let(header::withPayload)
    }
  }

  /**
   * Reads the overlay JSON of one entry in chunks of 1048576 bytes. Returns null if the entry is
   * missing.
   */
  public suspend fun readPayload(pendingId: String): String? {
    // SQLite substr counts from 1, so the first slice starts at offset 1.
    var offset = 1
    val out = java.io.ByteArrayOutputStream()
    while (true) {
      // CAST to BLOB makes substr count bytes rather than characters, so each separate read
      // returns at most 1048576 bytes.
      val chunk: ByteArray = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("SELECT substr(CAST(overlayJson AS BLOB), ?, 1048576) FROM pending_queue WHERE pendingId = ?")
        try {
          _stmt.bindLong(1, offset.toLong())
          _stmt.bindText(2, pendingId)
          if (_stmt.step() && !_stmt.isNull(0)) _stmt.getBlob(0) else null
        } finally {
          _stmt.close()
        }
      } ?: return null
      // Bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
      // slices is rebuilt whole.
      out.write(chunk)
      // A short slice is the last one: a 2500000-byte payload is read at offsets 1, 1048577 and
      // 2097153, and the third read returns 402848 bytes, ending the loop.
      if (chunk.size < 1048576) {
        return out.toString(Charsets.UTF_8.name())
      }
      // Advancing by the bytes actually read starts the next slice right after the last byte
      // copied.
      offset += chunk.size
    }
  }
}
