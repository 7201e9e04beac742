/*
 * Caches notes and their revisions per conversation in SQLite through Room, and reads them back.
 * replaceNotesIn swaps one conversation's notes for a new list. Inside one transaction it first
 * deletes the revisions of dropped notes, then the dropped notes, then upserts each note.
 * deleteConversation clears a conversation in the same two-table order. notes, findNote and
 * revisions are read-only queries that map rows back into entities by column name. Three upsert
 * adapters are built once in the constructor and shared by the write paths.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.pritanix.data.local.entity.CachedNoteEntity
import app.pritanix.data.local.entity.CachedRevisionEntity
import app.pritanix.data.local.entity.HiddenNoteEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class NoteCacheDao_Impl(
  __db: RoomDatabase,
) {
  private val __db: RoomDatabase

  /**
   * Upserts notes by noteId. replaceNotesIn uses it for each note it keeps or adds.
   */
  private val __upsertAdapterOfCachedNoteEntity: EntityUpsertAdapter<CachedNoteEntity>

  /**
   * Upserts revisions by revisionId. No method here calls it, so revision rows are only read or
   * deleted here.
   */
  private val __upsertAdapterOfCachedRevisionEntity: EntityUpsertAdapter<CachedRevisionEntity>

  /**
   * Upserts hidden-note rows keyed by noteId, holding a title and the time the note was hidden.
   */
  private val __upsertAdapterOfHiddenNoteEntity: EntityUpsertAdapter<HiddenNoteEntity>
  init {
    this.__db = __db
    // The 15 bind indices follow the column order of the INSERT text. Adding or reordering a
    // column means changing the query string and both bind methods together.
    this.__upsertAdapterOfCachedNoteEntity = EntityUpsertAdapter<CachedNoteEntity>(object : EntityInsertAdapter<CachedNoteEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_notes` (`noteId`,`conversationId`,`authorPubkey`,`title`,`ciphertext`,`contentNonceBase64`,`currentRevisionId`,`parentRevisionId`,`relationTypeCode`,`revisionNumber`,`revisionCount`,`createdAtMillis`,`editedAtMillis`,`cachedAtMillis`,`hiddenFromCurrentUser`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedNoteEntity) {
        statement.bindText(1, entity.noteId)
        statement.bindText(2, entity.conversationId)
        statement.bindText(3, entity.authorPubkey)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.ciphertext)
        statement.bindText(6, entity.contentNonceBase64)
        statement.bindText(7, entity.currentRevisionId)
        // Nullable columns are bound as SQL NULL rather than skipped. Skipping would leave a value
        // from an earlier row bound, because each adapter statement is reused across entities.
        val _tmpParentRevisionId: String? = entity.parentRevisionId
        if (_tmpParentRevisionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpParentRevisionId)
        }
        val _tmpRelationTypeCode: Int? = entity.relationTypeCode
        if (_tmpRelationTypeCode == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpRelationTypeCode.toLong())
        }
        statement.bindLong(10, entity.revisionNumber.toLong())
        statement.bindLong(11, entity.revisionCount.toLong())
        statement.bindLong(12, entity.createdAtMillis)
        statement.bindLong(13, entity.editedAtMillis)
        statement.bindLong(14, entity.cachedAtMillis)
        // SQLite has no boolean type, so the flag is stored as 1 or 0. On read, any non-zero value
        // becomes true.
        val _tmp: Int = if (entity.hiddenFromCurrentUser) 1 else 0
        statement.bindLong(15, _tmp.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedNoteEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_notes` SET `noteId` = ?,`conversationId` = ?,`authorPubkey` = ?,`title` = ?,`ciphertext` = ?,`contentNonceBase64` = ?,`currentRevisionId` = ?,`parentRevisionId` = ?,`relationTypeCode` = ?,`revisionNumber` = ?,`revisionCount` = ?,`createdAtMillis` = ?,`editedAtMillis` = ?,`cachedAtMillis` = ?,`hiddenFromCurrentUser` = ? WHERE `noteId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedNoteEntity) {
        statement.bindText(1, entity.noteId)
        statement.bindText(2, entity.conversationId)
        statement.bindText(3, entity.authorPubkey)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.ciphertext)
        statement.bindText(6, entity.contentNonceBase64)
        statement.bindText(7, entity.currentRevisionId)
        val _tmpParentRevisionId: String? = entity.parentRevisionId
        if (_tmpParentRevisionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpParentRevisionId)
        }
        val _tmpRelationTypeCode: Int? = entity.relationTypeCode
        if (_tmpRelationTypeCode == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpRelationTypeCode.toLong())
        }
        statement.bindLong(10, entity.revisionNumber.toLong())
        statement.bindLong(11, entity.revisionCount.toLong())
        statement.bindLong(12, entity.createdAtMillis)
        statement.bindLong(13, entity.editedAtMillis)
        statement.bindLong(14, entity.cachedAtMillis)
        val _tmp: Int = if (entity.hiddenFromCurrentUser) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        // The noteId is bound twice: once at 1 as a new value and once at 16 for the WHERE clause.
        // The update therefore rewrites the row that has the same key.
        statement.bindText(16, entity.noteId)
      }
    })
    // Revisions use the same insert-then-update pattern, keyed by revisionId. The nullable parent
    // and relation columns sit at indices 5 and 6.
    this.__upsertAdapterOfCachedRevisionEntity = EntityUpsertAdapter<CachedRevisionEntity>(object : EntityInsertAdapter<CachedRevisionEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_revisions` (`revisionId`,`noteId`,`authorPubkey`,`revisionNumber`,`parentRevisionId`,`relationTypeCode`,`createdAtMillis`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedRevisionEntity) {
        statement.bindText(1, entity.revisionId)
        statement.bindText(2, entity.noteId)
        statement.bindText(3, entity.authorPubkey)
        statement.bindLong(4, entity.revisionNumber.toLong())
        val _tmpParentRevisionId: String? = entity.parentRevisionId
        if (_tmpParentRevisionId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpParentRevisionId)
        }
        val _tmpRelationTypeCode: Int? = entity.relationTypeCode
        if (_tmpRelationTypeCode == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpRelationTypeCode.toLong())
        }
        statement.bindLong(7, entity.createdAtMillis)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedRevisionEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_revisions` SET `revisionId` = ?,`noteId` = ?,`authorPubkey` = ?,`revisionNumber` = ?,`parentRevisionId` = ?,`relationTypeCode` = ?,`createdAtMillis` = ? WHERE `revisionId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedRevisionEntity) {
        statement.bindText(1, entity.revisionId)
        statement.bindText(2, entity.noteId)
        statement.bindText(3, entity.authorPubkey)
        statement.bindLong(4, entity.revisionNumber.toLong())
        val _tmpParentRevisionId: String? = entity.parentRevisionId
        if (_tmpParentRevisionId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpParentRevisionId)
        }
        val _tmpRelationTypeCode: Int? = entity.relationTypeCode
        if (_tmpRelationTypeCode == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpRelationTypeCode.toLong())
        }
        statement.bindLong(7, entity.createdAtMillis)
        statement.bindText(8, entity.revisionId)
      }
    })
    // Hidden notes need only three columns, and the update rewrites the row whose noteId matches.
    this.__upsertAdapterOfHiddenNoteEntity = EntityUpsertAdapter<HiddenNoteEntity>(object : EntityInsertAdapter<HiddenNoteEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `hidden_notes` (`noteId`,`title`,`hiddenAtMillis`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HiddenNoteEntity) {
        statement.bindText(1, entity.noteId)
        statement.bindText(2, entity.title)
        statement.bindLong(3, entity.hiddenAtMillis)
      }
    }, object : EntityDeleteOrUpdateAdapter<HiddenNoteEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `hidden_notes` SET `noteId` = ?,`title` = ?,`hiddenAtMillis` = ? WHERE `noteId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HiddenNoteEntity) {
        statement.bindText(1, entity.noteId)
        statement.bindText(2, entity.title)
        statement.bindLong(3, entity.hiddenAtMillis)
        statement.bindText(4, entity.noteId)
      }
    })
  }

  /**
   * Runs inside one transaction, so readers see either the old note set for the conversation or
   * the new one. Notes cached for other conversations are left alone. Revisions of the notes being
   * kept are also left alone, and no revisions are written here.
   */
  public suspend fun replaceNotesIn(conversationId: String, notes: List<CachedNoteEntity>) {
    performInTransactionSuspending(__db) {
      // These ids decide what survives. A note in this conversation that is absent from the list
      // is treated as removed.
      val noteIds: List<String> = notes.map { it.noteId }
      if (noteIds.isEmpty()) {
        // Nothing is kept, so the whole conversation goes.
        deleteConversation(conversationId)
      } else {
        val _stringBuilder = StringBuilder()
        // Revisions are deleted before notes because the subquery finds them through cached_notes.
        // If the notes went first, their revisions could no longer be matched and would be left
        // behind. Example: the conversation holds n1, n2 and n3, and the list is [n1, n4]. The
        // subquery yields n2 and n3, so only their revisions are removed.
        _stringBuilder.append("DELETE FROM cached_revisions WHERE noteId IN (SELECT noteId FROM cached_notes WHERE conversationId = ? AND noteId NOT IN (")
        val _inputSize: Int = noteIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append("))")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          try {
            // The conversationId takes placeholder 1, so the note ids start at 2. With two ids,
            // the bind order is 1 = conversationId, 2 = first id, 3 = second id.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, conversationId)
            _argIndex = 2
            for (_item: String in noteIds) {
              _stmt.bindText(_argIndex, _item)
              _argIndex++
            }
            _stmt.step()
          } finally {
            _stmt.close()
          }
        }
        val _stringBuilder_1 = StringBuilder()
        // Same filter as the revision delete, now removing the note rows themselves. In the
        // example above, n2 and n3 go, and n1 stays until the upsert below rewrites it.
        _stringBuilder_1.append("DELETE FROM cached_notes WHERE conversationId = ? AND noteId NOT IN (")
        val _inputSize_1: Int = noteIds.size
        appendPlaceholders(_stringBuilder_1, _inputSize_1)
        _stringBuilder_1.append(")")
        val _sql_1: String = _stringBuilder_1.toString()
        performSuspending(__db, false, true) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql_1)
          try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, conversationId)
            _argIndex = 2
            for (_item: String in noteIds) {
              _stmt.bindText(_argIndex, _item)
              _argIndex++
            }
            _stmt.step()
          } finally {
            _stmt.close()
          }
        }
      }
      // Each note is upserted on its own, within the outer transaction. In the example, n1 takes
      // the update path and n4 is inserted. Each note's own conversationId is written as it stands
      // in the entity.
      for (note: CachedNoteEntity in notes) {
        performSuspending(__db, false, true) { _connection ->
          __upsertAdapterOfCachedNoteEntity.upsert(_connection, note)
        }
      }
    }
  }

  /**
   * Returns every cached note of the conversation, most recently edited first. Edit times of 300,
   * 100 and 200 come back as 300, 200, 100. An unknown conversation yields an empty list.
   */
  public suspend fun notes(conversationId: String): List<CachedNoteEntity> {
    val _sql: String =
        "SELECT * FROM cached_notes WHERE conversationId = ? ORDER BY editedAtMillis DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        // Columns are looked up by name because the query uses SELECT *. This keeps the mapping
        // right whatever order the table stores its columns in, and it throws if a column is
        // missing.
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfAuthorPubkey: Int = getColumnIndexOrThrow(_stmt, "authorPubkey")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCiphertext: Int = getColumnIndexOrThrow(_stmt, "ciphertext")
        val _columnIndexOfContentNonceBase64: Int = getColumnIndexOrThrow(_stmt,
            "contentNonceBase64")
        val _columnIndexOfCurrentRevisionId: Int = getColumnIndexOrThrow(_stmt, "currentRevisionId")
        val _columnIndexOfParentRevisionId: Int = getColumnIndexOrThrow(_stmt, "parentRevisionId")
        val _columnIndexOfRelationTypeCode: Int = getColumnIndexOrThrow(_stmt, "relationTypeCode")
        val _columnIndexOfRevisionNumber: Int = getColumnIndexOrThrow(_stmt, "revisionNumber")
        val _columnIndexOfRevisionCount: Int = getColumnIndexOrThrow(_stmt, "revisionCount")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfEditedAtMillis: Int = getColumnIndexOrThrow(_stmt, "editedAtMillis")
        val _columnIndexOfCachedAtMillis: Int = getColumnIndexOrThrow(_stmt, "cachedAtMillis")
        val _columnIndexOfHiddenFromCurrentUser: Int = getColumnIndexOrThrow(_stmt,
            "hiddenFromCurrentUser")
        val _result: MutableList<CachedNoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedNoteEntity
          val _tmpNoteId: String
          _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpAuthorPubkey: String
          _tmpAuthorPubkey = _stmt.getText(_columnIndexOfAuthorPubkey)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCiphertext: String
          _tmpCiphertext = _stmt.getText(_columnIndexOfCiphertext)
          val _tmpContentNonceBase64: String
          _tmpContentNonceBase64 = _stmt.getText(_columnIndexOfContentNonceBase64)
          val _tmpCurrentRevisionId: String
          _tmpCurrentRevisionId = _stmt.getText(_columnIndexOfCurrentRevisionId)
          val _tmpParentRevisionId: String?
          if (_stmt.isNull(_columnIndexOfParentRevisionId)) {
            _tmpParentRevisionId = null
          } else {
            _tmpParentRevisionId = _stmt.getText(_columnIndexOfParentRevisionId)
          }
          val _tmpRelationTypeCode: Int?
          if (_stmt.isNull(_columnIndexOfRelationTypeCode)) {
            _tmpRelationTypeCode = null
          } else {
            // SQLite returns integers as 64-bit values. Narrowing to Int keeps only the low 32
            // bits.
            _tmpRelationTypeCode = _stmt.getLong(_columnIndexOfRelationTypeCode).toInt()
          }
          val _tmpRevisionNumber: Int
          _tmpRevisionNumber = _stmt.getLong(_columnIndexOfRevisionNumber).toInt()
          val _tmpRevisionCount: Int
          _tmpRevisionCount = _stmt.getLong(_columnIndexOfRevisionCount).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpEditedAtMillis: Long
          _tmpEditedAtMillis = _stmt.getLong(_columnIndexOfEditedAtMillis)
          val _tmpCachedAtMillis: Long
          _tmpCachedAtMillis = _stmt.getLong(_columnIndexOfCachedAtMillis)
          val _tmpHiddenFromCurrentUser: Boolean
          val _tmp: Int
          // The stored 1 or 0 is turned back into the Boolean that was written by the bind code.
          _tmp = _stmt.getLong(_columnIndexOfHiddenFromCurrentUser).toInt()
          _tmpHiddenFromCurrentUser = _tmp != 0
          _item = CachedNoteEntity(_tmpNoteId,_tmpConversationId,_tmpAuthorPubkey,_tmpTitle,_tmpCiphertext,_tmpContentNonceBase64,_tmpCurrentRevisionId,_tmpParentRevisionId,_tmpRelationTypeCode,_tmpRevisionNumber,_tmpRevisionCount,_tmpCreatedAtMillis,_tmpEditedAtMillis,_tmpCachedAtMillis,_tmpHiddenFromCurrentUser)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one note by noteId across all conversations and returns null when no row matches.
   */
  public suspend fun findNote(noteId: String): CachedNoteEntity? {
    val _sql: String = "SELECT * FROM cached_notes WHERE noteId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, noteId)
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfAuthorPubkey: Int = getColumnIndexOrThrow(_stmt, "authorPubkey")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCiphertext: Int = getColumnIndexOrThrow(_stmt, "ciphertext")
        val _columnIndexOfContentNonceBase64: Int = getColumnIndexOrThrow(_stmt,
            "contentNonceBase64")
        val _columnIndexOfCurrentRevisionId: Int = getColumnIndexOrThrow(_stmt, "currentRevisionId")
        val _columnIndexOfParentRevisionId: Int = getColumnIndexOrThrow(_stmt, "parentRevisionId")
        val _columnIndexOfRelationTypeCode: Int = getColumnIndexOrThrow(_stmt, "relationTypeCode")
        val _columnIndexOfRevisionNumber: Int = getColumnIndexOrThrow(_stmt, "revisionNumber")
        val _columnIndexOfRevisionCount: Int = getColumnIndexOrThrow(_stmt, "revisionCount")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfEditedAtMillis: Int = getColumnIndexOrThrow(_stmt, "editedAtMillis")
        val _columnIndexOfCachedAtMillis: Int = getColumnIndexOrThrow(_stmt, "cachedAtMillis")
        val _columnIndexOfHiddenFromCurrentUser: Int = getColumnIndexOrThrow(_stmt,
            "hiddenFromCurrentUser")
        val _result: CachedNoteEntity?
        if (_stmt.step()) {
          val _tmpNoteId: String
          _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpAuthorPubkey: String
          _tmpAuthorPubkey = _stmt.getText(_columnIndexOfAuthorPubkey)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCiphertext: String
          _tmpCiphertext = _stmt.getText(_columnIndexOfCiphertext)
          val _tmpContentNonceBase64: String
          _tmpContentNonceBase64 = _stmt.getText(_columnIndexOfContentNonceBase64)
          val _tmpCurrentRevisionId: String
          _tmpCurrentRevisionId = _stmt.getText(_columnIndexOfCurrentRevisionId)
          val _tmpParentRevisionId: String?
          if (_stmt.isNull(_columnIndexOfParentRevisionId)) {
            _tmpParentRevisionId = null
          } else {
            _tmpParentRevisionId = _stmt.getText(_columnIndexOfParentRevisionId)
          }
          val _tmpRelationTypeCode: Int?
          if (_stmt.isNull(_columnIndexOfRelationTypeCode)) {
            _tmpRelationTypeCode = null
          } else {
            _tmpRelationTypeCode = _stmt.getLong(_columnIndexOfRelationTypeCode).toInt()
          }
          val _tmpRevisionNumber: Int
          _tmpRevisionNumber = _stmt.getLong(_columnIndexOfRevisionNumber).toInt()
          val _tmpRevisionCount: Int
          _tmpRevisionCount = _stmt.getLong(_columnIndexOfRevisionCount).toInt()
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpEditedAtMillis: Long
          _tmpEditedAtMillis = _stmt.getLong(_columnIndexOfEditedAtMillis)
          val _tmpCachedAtMillis: Long
          _tmpCachedAtMillis = _stmt.getLong(_columnIndexOfCachedAtMillis)
          val _tmpHiddenFromCurrentUser: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHiddenFromCurrentUser).toInt()
          _tmpHiddenFromCurrentUser = _tmp != 0
          _result = CachedNoteEntity(_tmpNoteId,_tmpConversationId,_tmpAuthorPubkey,_tmpTitle,_tmpCiphertext,_tmpContentNonceBase64,_tmpCurrentRevisionId,_tmpParentRevisionId,_tmpRelationTypeCode,_tmpRevisionNumber,_tmpRevisionCount,_tmpCreatedAtMillis,_tmpEditedAtMillis,_tmpCachedAtMillis,_tmpHiddenFromCurrentUser)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a note's cached revisions in ascending revisionNumber order, so revision 1 comes
   * before revision 2. A note with no cached revisions yields an empty list.
   */
  public suspend fun revisions(noteId: String): List<CachedRevisionEntity> {
    val _sql: String =
        "SELECT * FROM cached_revisions WHERE noteId = ? ORDER BY revisionNumber ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, noteId)
        val _columnIndexOfRevisionId: Int = getColumnIndexOrThrow(_stmt, "revisionId")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfAuthorPubkey: Int = getColumnIndexOrThrow(_stmt, "authorPubkey")
        val _columnIndexOfRevisionNumber: Int = getColumnIndexOrThrow(_stmt, "revisionNumber")
        val _columnIndexOfParentRevisionId: Int = getColumnIndexOrThrow(_stmt, "parentRevisionId")
        val _columnIndexOfRelationTypeCode: Int = getColumnIndexOrThrow(_stmt, "relationTypeCode")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _result: MutableList<CachedRevisionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedRevisionEntity
          val _tmpRevisionId: String
          _tmpRevisionId = _stmt.getText(_columnIndexOfRevisionId)
          val _tmpNoteId: String
          _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          val _tmpAuthorPubkey: String
          _tmpAuthorPubkey = _stmt.getText(_columnIndexOfAuthorPubkey)
          val _tmpRevisionNumber: Int
          _tmpRevisionNumber = _stmt.getLong(_columnIndexOfRevisionNumber).toInt()
          val _tmpParentRevisionId: String?
          if (_stmt.isNull(_columnIndexOfParentRevisionId)) {
            _tmpParentRevisionId = null
          } else {
            _tmpParentRevisionId = _stmt.getText(_columnIndexOfParentRevisionId)
          }
          val _tmpRelationTypeCode: Int?
          if (_stmt.isNull(_columnIndexOfRelationTypeCode)) {
            _tmpRelationTypeCode = null
          } else {
            _tmpRelationTypeCode = _stmt.getLong(_columnIndexOfRelationTypeCode).toInt()
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _item = CachedRevisionEntity(_tmpRevisionId,_tmpNoteId,_tmpAuthorPubkey,_tmpRevisionNumber,_tmpParentRevisionId,_tmpRelationTypeCode,_tmpCreatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public suspend fun deleteConversation(conversationId: String): Unit {
    // Revisions go first, while their notes can still be matched by conversation.
    val _action: suspend () -> Unit = {
      performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(
            "DELETE FROM cached_revisions WHERE noteId IN (SELECT noteId FROM cached_notes WHERE conversationId = ?)")
        try {
          _stmt.bindText(1, conversationId)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
      performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(
            "DELETE FROM cached_notes WHERE conversationId = ?")
        try {
          _stmt.bindText(1, conversationId)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
    }
    // Both deletes run in one transaction, so a failure in the second rolls back the first. When
    // called from replaceNotesIn, this runs inside that method's own transaction.
    return performInTransactionSuspending(__db, _action)
  }
}
