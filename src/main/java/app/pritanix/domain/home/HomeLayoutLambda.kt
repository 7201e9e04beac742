/*
 * Runs one of many single-parameter operations chosen by classId, and each one uses the
 * constructor's key string as its only input. Most branches take the argument as an
 * androidx.sqlite SQLiteConnection. They prepare one SQL statement, bind key to its single
 * placeholder and step it, then map rows into entity objects, a list, a count or Unit, closing the
 * statement in finally. Branch 0 takes the argument as a Map.Entry and acts as a filter predicate.
 * The last branches take it as a Compose SemanticsPropertyReceiver and copy key into a semantics
 * property. The instance keeps no mutable state, so one object can be invoked many times, but the
 * caller must pass the argument type its classId expects.
 */
package app.pritanix.domain.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.paneTitle
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import app.pritanix.data.local.dao.PendingRevisionHeader
import app.pritanix.data.local.entity.CachedNoteEntity
import app.pritanix.data.local.entity.CachedPeerProfileEntity
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import app.pritanix.data.local.entity.RevisionCompatibilityEntity
import app.pritanix.data.local.entity.SavedStickerEntity
import app.pritanix.data.local.entity.SyncStateEntity
import app.pritanix.data.local.entity.UsageDayEntity

// Shared lambda body: [classId] selects which query or semantics setter runs with [key].
class HomeLayoutLambda(
    private val key: String,
    private val classId: Byte
) : (Any?) -> Any? {
    /**
     * Picks a branch by classId. Branch values are matched by equality, not by their order in the
     * source, so 10 listed before 9 changes nothing. Any classId without a branch goes to else,
     * which casts to SemanticsPropertyReceiver. Each branch casts p1 before doing any work, so a
     * wrong argument type throws ClassCastException and touches no database.
     */
    override fun invoke(p1: Any?): Any? {
        when (classId) {
        0.toByte() -> {
                // The cast is unchecked for the entry's key and value types, so any Map.Entry is
                // accepted whatever its generic types.
                val entry = p1 as Map.Entry<*, *>
                // Compares with equals and returns the negation. With key "a", an entry keyed "a"
                // gives false and an entry keyed "b" gives true. An entry with a null key never
                // equals key, so it gives true.
                return entry.key != key
        }
        1.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Picks the conversation's cached notes, leaving out any noteId listed in
                // hidden_notes, newest update first. For example, notes updated at 300, 100 and
                // 200, with the 200 one hidden, come back as 300 then 100. Ties on updatedAt have
                // no defined order.
                val _sql: String = "SELECT * FROM cached_notes WHERE conversationId = ? AND noteId NOT IN (SELECT noteId FROM hidden_notes) ORDER BY updatedAt DESC"
                // prepare runs before the try, so if it throws there is no statement to close and
                // none is leaked.
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    // SQLite placeholders are numbered from 1, so the single ? in the SQL binds at
                    // index 1. No branch here has a second placeholder.
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    // SELECT * returns columns in table order, so each index is looked up once by
                    // name before stepping. A missing column throws here, before any row is read.
                    val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
                    val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
                    val _columnIndexOfCreatorUserId: Int = getColumnIndexOrThrow(_stmt, "creatorUserId")
                    val _columnIndexOfBackgroundMediaId: Int = getColumnIndexOrThrow(_stmt, "backgroundMediaId")
                    val _columnIndexOfBackgroundColor: Int = getColumnIndexOrThrow(_stmt, "backgroundColor")
                    val _columnIndexOfCurrentRevisionId: Int = getColumnIndexOrThrow(_stmt, "currentRevisionId")
                    val _columnIndexOfCurrentSequence: Int = getColumnIndexOrThrow(_stmt, "currentSequence")
                    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                    val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
                    val _columnIndexOfBackgroundIsPaper: Int = getColumnIndexOrThrow(_stmt, "backgroundIsPaper")
                    val _result: MutableList<CachedNoteEntity> = mutableListOf()
                    // Each step moves to the next row and returns false after the last one. A
                    // conversation with no matching notes gives an empty list, never null.
                    while (_stmt.step()) {
                        val _item: CachedNoteEntity
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                        val _tmpConversationId: String
                        _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
                        val _tmpCreatorUserId: String
                        _tmpCreatorUserId = _stmt.getText(_columnIndexOfCreatorUserId)
                        val _tmpBackgroundMediaId: String?
                        if (_stmt.isNull(_columnIndexOfBackgroundMediaId)) {
                            _tmpBackgroundMediaId = null
                        } else {
                            _tmpBackgroundMediaId = _stmt.getText(_columnIndexOfBackgroundMediaId)
                        }
                        val _tmpBackgroundColor: Int?
                        if (_stmt.isNull(_columnIndexOfBackgroundColor)) {
                            _tmpBackgroundColor = null
                        } else {
                            // The color is read as a 64-bit integer and narrowed with toInt, which
                            // keeps the low 32 bits. A stored 4294967295 becomes -1, while values
                            // already in Int range pass through unchanged.
                            _tmpBackgroundColor = _stmt.getLong(_columnIndexOfBackgroundColor).toInt()
                        }
                        val _tmpCurrentRevisionId: String?
                        if (_stmt.isNull(_columnIndexOfCurrentRevisionId)) {
                            _tmpCurrentRevisionId = null
                        } else {
                            _tmpCurrentRevisionId = _stmt.getText(_columnIndexOfCurrentRevisionId)
                        }
                        val _tmpCurrentSequence: Int
                        // currentSequence is narrowed from Long to Int the same way, keeping only
                        // the low 32 bits.
                        _tmpCurrentSequence = _stmt.getLong(_columnIndexOfCurrentSequence).toInt()
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                        val _tmpCachedAt: Long
                        _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                        val _tmpBackgroundIsPaper: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfBackgroundIsPaper).toInt()
                        // SQLite keeps booleans as integers, so any nonzero value, such as 1 or 2,
                        // gives true, and only 0 gives false.
                        _tmpBackgroundIsPaper = _tmp != 0
                        // Arguments are passed by position, so their order here must follow the
                        // CachedNoteEntity constructor's parameter order, not the column order.
                        _item = CachedNoteEntity(_tmpNoteId,_tmpConversationId,_tmpCreatorUserId,_tmpBackgroundMediaId,_tmpBackgroundColor,_tmpCurrentRevisionId,_tmpCurrentSequence,_tmpCreatedAt,_tmpUpdatedAt,_tmpCachedAt,_tmpBackgroundIsPaper)
                        _result.add(_item)
                    }
                    // Returning from inside try still runs the finally block, so the statement is
                    // closed before the list reaches the caller.
                    return _result
                } finally {
                    // Closing here releases the prepared statement on every path, including a
                    // throw from getColumnIndexOrThrow, step or a getter.
                    _stmt.close()
                }
        }
        2.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Removes cached revisions for every note of the conversation by finding note ids
                // through cached_notes. The note rows themselves stay. Because the subquery reads
                // cached_notes, this must run before those notes are removed, or it matches and
                // deletes nothing.
                val _sql: String = "DELETE FROM cached_revisions WHERE noteId IN (SELECT noteId FROM cached_notes WHERE conversationId = ?)"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    // A single step runs the whole DELETE, and no rows are read back. Its result
                    // is not checked, so deleting zero rows is not reported.
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                // Returns Unit after finally has closed the statement, so callers get no count of
                // deleted rows.
                return Unit
        }
        3.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Looks up the comment summary row for one note id given as key.
                val _sql: String = "SELECT * FROM note_comment_summaries WHERE noteId = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
                    val _columnIndexOfCount: Int = getColumnIndexOrThrow(_stmt, "count")
                    val _columnIndexOfLatestCommentId: Int = getColumnIndexOrThrow(_stmt, "latestCommentId")
                    val _columnIndexOfLatestAuthorUserId: Int = getColumnIndexOrThrow(_stmt, "latestAuthorUserId")
                    val _columnIndexOfLatestPreview: Int = getColumnIndexOrThrow(_stmt, "latestPreview")
                    val _columnIndexOfLatestCreatedAt: Int = getColumnIndexOrThrow(_stmt, "latestCreatedAt")
                    val _result: NoteCommentSummaryEntity?
                    if (_stmt.step()) {
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                        val _tmpCount: Int
                        // count is stored as a 64-bit integer and narrowed to Int here.
                        _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
                        val _tmpLatestCommentId: String
                        _tmpLatestCommentId = _stmt.getText(_columnIndexOfLatestCommentId)
                        val _tmpLatestAuthorUserId: String
                        _tmpLatestAuthorUserId = _stmt.getText(_columnIndexOfLatestAuthorUserId)
                        val _tmpLatestPreview: String
                        _tmpLatestPreview = _stmt.getText(_columnIndexOfLatestPreview)
                        val _tmpLatestCreatedAt: Long
                        _tmpLatestCreatedAt = _stmt.getLong(_columnIndexOfLatestCreatedAt)
                        _result = NoteCommentSummaryEntity(_tmpNoteId,_tmpCount,_tmpLatestCommentId,_tmpLatestAuthorUserId,_tmpLatestPreview,_tmpLatestCreatedAt)
                    } else {
                        // No row for this noteId means no summary exists, and the caller gets
                        // null.
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        4.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Moves every LIVE comment of the note to QUEUED. Comments in any other state,
                // such as CAPTURED or SAVED, are left alone.
                val _sql: String = "UPDATE note_comments SET state = 'QUEUED' WHERE noteId = ? AND state = 'LIVE'"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    // One step carries out the UPDATE. The change count is read right after it,
                    // before any other statement runs on this connection.
                    _stmt.step()
                    // Returns how many rows the UPDATE just changed, as reported by the
                    // connection. A note with 3 LIVE comments gives 3, and a note with none gives
                    // 0, so the caller can tell whether anything moved.
                    return getTotalChangedRows(_connection)
                } finally {
                    _stmt.close()
                }
        }
        5.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Deletes only the LIVE comments of the note. QUEUED, CAPTURED, SAVED and other
                // rows remain, and the deleted count is not returned.
                val _sql: String = "DELETE FROM note_comments WHERE noteId = ? AND state = 'LIVE'"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
        }
        6.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Puts the comments captured under this pendingId back to QUEUED and clears their
                // pendingId in the same UPDATE. Once cleared, those rows no longer match pendingId
                // = ?, so branches 9, 11 and 12 with the same key find nothing afterward.
                val _sql: String = "UPDATE note_comments SET state = 'QUEUED', pendingId = NULL WHERE pendingId = ? AND state = 'CAPTURED'"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                    // Returns the number of captured comments released. A pendingId with 2
                    // CAPTURED rows gives 2 the first time and 0 on any repeat call.
                    return getTotalChangedRows(_connection)
                } finally {
                    _stmt.close()
                }
        }
        7.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Orders the note's comments with sequenced rows first, by sequence, and rows with
                // a NULL sequence last. Ties are broken by clientCreatedAt, then by commentId. For
                // example, sequences 2, NULL and 1 come back as 1, 2, NULL.
                val _sql: String = "SELECT * FROM note_comments WHERE noteId = ? ORDER BY CASE WHEN sequence IS NULL THEN 1 ELSE 0 END, sequence, clientCreatedAt, commentId"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    // The column positions from SELECT * are resolved by name once and then reused
                    // for every row.
                    val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
                    val _columnIndexOfCommentId: Int = getColumnIndexOrThrow(_stmt, "commentId")
                    val _columnIndexOfAuthorUserId: Int = getColumnIndexOrThrow(_stmt, "authorUserId")
                    val _columnIndexOfAuthorDeviceId: Int = getColumnIndexOrThrow(_stmt, "authorDeviceId")
                    val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                    val _columnIndexOfClientCreatedAt: Int = getColumnIndexOrThrow(_stmt, "clientCreatedAt")
                    val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                    val _columnIndexOfSequence: Int = getColumnIndexOrThrow(_stmt, "sequence")
                    val _columnIndexOfRoomId: Int = getColumnIndexOrThrow(_stmt, "roomId")
                    val _columnIndexOfPendingId: Int = getColumnIndexOrThrow(_stmt, "pendingId")
                    val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
                    val _result: MutableList<NoteCommentEntity> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: NoteCommentEntity
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                        val _tmpCommentId: String
                        _tmpCommentId = _stmt.getText(_columnIndexOfCommentId)
                        val _tmpAuthorUserId: String
                        _tmpAuthorUserId = _stmt.getText(_columnIndexOfAuthorUserId)
                        val _tmpAuthorDeviceId: String
                        _tmpAuthorDeviceId = _stmt.getText(_columnIndexOfAuthorDeviceId)
                        val _tmpBody: String
                        _tmpBody = _stmt.getText(_columnIndexOfBody)
                        val _tmpClientCreatedAt: Long
                        _tmpClientCreatedAt = _stmt.getLong(_columnIndexOfClientCreatedAt)
                        val _tmpState: String
                        _tmpState = _stmt.getText(_columnIndexOfState)
                        val _tmpSequence: Long?
                        if (_stmt.isNull(_columnIndexOfSequence)) {
                            _tmpSequence = null
                        } else {
                            _tmpSequence = _stmt.getLong(_columnIndexOfSequence)
                        }
                        val _tmpRoomId: String?
                        if (_stmt.isNull(_columnIndexOfRoomId)) {
                            _tmpRoomId = null
                        } else {
                            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
                        }
                        val _tmpPendingId: String?
                        if (_stmt.isNull(_columnIndexOfPendingId)) {
                            _tmpPendingId = null
                        } else {
                            _tmpPendingId = _stmt.getText(_columnIndexOfPendingId)
                        }
                        val _tmpReceivedAt: Long
                        _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
                        // The constructor arguments are positional, so reordering
                        // NoteCommentEntity's parameters would require reordering this call.
                        _item = NoteCommentEntity(_tmpNoteId,_tmpCommentId,_tmpAuthorUserId,_tmpAuthorDeviceId,_tmpBody,_tmpClientCreatedAt,_tmpState,_tmpSequence,_tmpRoomId,_tmpPendingId,_tmpReceivedAt)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        8.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Counts the note's comments that are LIVE or CAPTURED. QUEUED, SAVED, BLOCKED and
                // other states are not counted.
                val _sql: String = "SELECT COUNT(*) FROM note_comments WHERE noteId = ? AND state IN ('LIVE', 'CAPTURED')"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _result: Int
                    // COUNT(*) without GROUP BY always yields exactly one row, so this branch is
                    // taken, and a note with no comments reads 0.
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        // This fallback keeps the result at 0 if no row comes back.
                        _result = 0
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        10.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Adds up the byte length of each LIVE or CAPTURED body. Casting to BLOB makes
                // LENGTH count bytes, not characters, in the database text encoding. In UTF-8,
                // "hi" plus "é" gives 2 + 2 = 4. SUM over no rows is NULL, and COALESCE turns that
                // into 0.
                val _sql: String = "SELECT COALESCE(SUM(LENGTH(CAST(body AS BLOB))), 0) FROM note_comments WHERE noteId = ? AND state IN ('LIVE', 'CAPTURED')"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _result: Int
                    if (_stmt.step()) {
                        val _tmp: Int
                        // The byte total is narrowed to Int. A sum above Int.MAX_VALUE would wrap
                        // around when converted.
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        9.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Lists the comments currently captured under this pendingId, oldest client
                // timestamp first, with commentId breaking ties. Once the pendingId is cleared by
                // branch 6, 11 or 12, this returns an empty list.
                val _sql: String = "SELECT * FROM note_comments WHERE pendingId = ? AND state = 'CAPTURED' ORDER BY clientCreatedAt, commentId"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
                    val _columnIndexOfCommentId: Int = getColumnIndexOrThrow(_stmt, "commentId")
                    val _columnIndexOfAuthorUserId: Int = getColumnIndexOrThrow(_stmt, "authorUserId")
                    val _columnIndexOfAuthorDeviceId: Int = getColumnIndexOrThrow(_stmt, "authorDeviceId")
                    val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                    val _columnIndexOfClientCreatedAt: Int = getColumnIndexOrThrow(_stmt, "clientCreatedAt")
                    val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
                    val _columnIndexOfSequence: Int = getColumnIndexOrThrow(_stmt, "sequence")
                    val _columnIndexOfRoomId: Int = getColumnIndexOrThrow(_stmt, "roomId")
                    val _columnIndexOfPendingId: Int = getColumnIndexOrThrow(_stmt, "pendingId")
                    val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
                    val _result: MutableList<NoteCommentEntity> = mutableListOf()
                    // The row mapping matches branch 7, so both branches build NoteCommentEntity
                    // the same way from the same named columns.
                    while (_stmt.step()) {
                        val _item: NoteCommentEntity
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                        val _tmpCommentId: String
                        _tmpCommentId = _stmt.getText(_columnIndexOfCommentId)
                        val _tmpAuthorUserId: String
                        _tmpAuthorUserId = _stmt.getText(_columnIndexOfAuthorUserId)
                        val _tmpAuthorDeviceId: String
                        _tmpAuthorDeviceId = _stmt.getText(_columnIndexOfAuthorDeviceId)
                        val _tmpBody: String
                        _tmpBody = _stmt.getText(_columnIndexOfBody)
                        val _tmpClientCreatedAt: Long
                        _tmpClientCreatedAt = _stmt.getLong(_columnIndexOfClientCreatedAt)
                        val _tmpState: String
                        _tmpState = _stmt.getText(_columnIndexOfState)
                        val _tmpSequence: Long?
                        if (_stmt.isNull(_columnIndexOfSequence)) {
                            _tmpSequence = null
                        } else {
                            _tmpSequence = _stmt.getLong(_columnIndexOfSequence)
                        }
                        val _tmpRoomId: String?
                        if (_stmt.isNull(_columnIndexOfRoomId)) {
                            _tmpRoomId = null
                        } else {
                            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
                        }
                        val _tmpPendingId: String?
                        if (_stmt.isNull(_columnIndexOfPendingId)) {
                            _tmpPendingId = null
                        } else {
                            _tmpPendingId = _stmt.getText(_columnIndexOfPendingId)
                        }
                        val _tmpReceivedAt: Long
                        _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
                        _item = NoteCommentEntity(_tmpNoteId,_tmpCommentId,_tmpAuthorUserId,_tmpAuthorDeviceId,_tmpBody,_tmpClientCreatedAt,_tmpState,_tmpSequence,_tmpRoomId,_tmpPendingId,_tmpReceivedAt)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        12.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Marks the comments captured under this pendingId as BLOCKED and clears their
                // pendingId. Like branches 6 and 11, only the first of these releases for a given
                // pendingId changes any rows.
                val _sql: String = "UPDATE note_comments SET state = 'BLOCKED', pendingId = NULL WHERE pendingId = ? AND state = 'CAPTURED'"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                    // Returns how many captured comments were blocked. The count is 0 when none
                    // were still CAPTURED under this pendingId.
                    return getTotalChangedRows(_connection)
                } finally {
                    _stmt.close()
                }
        }
        11.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Returns the captured comments to LIVE and clears their pendingId. After that
                // they count again in branches 8 and 10 and can be deleted or queued by branches 5
                // and 4.
                val _sql: String = "UPDATE note_comments SET state = 'LIVE', pendingId = NULL WHERE pendingId = ? AND state = 'CAPTURED'"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                    // Returns how many comments were restored to LIVE, read from the connection
                    // right after the single step.
                    return getTotalChangedRows(_connection)
                } finally {
                    _stmt.close()
                }
        }
        13.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Collects only the commentId of the note's SAVED comments, in no defined order.
                val _sql: String = "SELECT commentId FROM note_comments WHERE noteId = ? AND state = 'SAVED'"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _result: MutableList<String> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: String
                        // The query selects one column, so position 0 is commentId. An empty
                        // result gives an empty list.
                        _item = _stmt.getText(0)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        14.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Finds the cached profile for one userId. Only the first row is read, and a
                // missing profile gives null.
                val _sql: String = "SELECT * FROM cached_peer_profiles WHERE userId = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                    val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
                    val _columnIndexOfAvatarMediaId: Int = getColumnIndexOrThrow(_stmt, "avatarMediaId")
                    val _columnIndexOfAvatarVersion: Int = getColumnIndexOrThrow(_stmt, "avatarVersion")
                    val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
                    val _result: CachedPeerProfileEntity?
                    if (_stmt.step()) {
                        val _tmpUserId: String
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                        val _tmpDisplayName: String
                        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                        val _tmpAvatarMediaId: String?
                        if (_stmt.isNull(_columnIndexOfAvatarMediaId)) {
                            _tmpAvatarMediaId = null
                        } else {
                            _tmpAvatarMediaId = _stmt.getText(_columnIndexOfAvatarMediaId)
                        }
                        val _tmpAvatarVersion: Int
                        // avatarVersion is narrowed from Long to Int, keeping the low 32 bits.
                        _tmpAvatarVersion = _stmt.getLong(_columnIndexOfAvatarVersion).toInt()
                        val _tmpCachedAt: Long
                        _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                        _result = CachedPeerProfileEntity(_tmpUserId,_tmpDisplayName,_tmpAvatarMediaId,_tmpAvatarVersion,_tmpCachedAt)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        15.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Lists the note's pending revisions, oldest createdAt first. rowid breaks ties so
                // that rows with equal createdAt still come back in a fixed order. The columns are
                // named explicitly, and their order sets the positions read below.
                val _sql: String = "SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions WHERE noteId = ? ORDER BY createdAt, rowid"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _result: MutableList<PendingRevisionHeader> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: PendingRevisionHeader
                        val _tmpPendingId: String
                        // Columns are read by position, 0 through 9, following the SELECT list.
                        // Adding or reordering a column in the SQL means updating every index
                        // here.
                        _tmpPendingId = _stmt.getText(0)
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(1)
                        val _tmpBaseSequence: Int
                        // baseSequence and attempts, below, are narrowed from Long to Int.
                        _tmpBaseSequence = _stmt.getLong(2).toInt()
                        val _tmpLiveSessionId: String?
                        if (_stmt.isNull(3)) {
                            _tmpLiveSessionId = null
                        } else {
                            _tmpLiveSessionId = _stmt.getText(3)
                        }
                        val _tmpState: String
                        _tmpState = _stmt.getText(4)
                        val _tmpAttempts: Int
                        _tmpAttempts = _stmt.getLong(5).toInt()
                        val _tmpLastFailure: String?
                        if (_stmt.isNull(6)) {
                            _tmpLastFailure = null
                        } else {
                            _tmpLastFailure = _stmt.getText(6)
                        }
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(7)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(8)
                        val _tmpRoomId: String?
                        if (_stmt.isNull(9)) {
                            _tmpRoomId = null
                        } else {
                            _tmpRoomId = _stmt.getText(9)
                        }
                        // Builds the header with arguments in the same positional order as the
                        // SELECT list and PendingRevisionHeader's parameters.
                        _item = PendingRevisionHeader(_tmpPendingId,_tmpNoteId,_tmpBaseSequence,_tmpLiveSessionId,_tmpState,_tmpAttempts,_tmpLastFailure,_tmpCreatedAt,_tmpUpdatedAt,_tmpRoomId)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        16.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Uses the same column list and positions as branch 15, but filters on one
                // pendingId. It reads at most one row and returns null if the id is unknown.
                val _sql: String = "SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions WHERE pendingId = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _result: PendingRevisionHeader?
                    if (_stmt.step()) {
                        val _tmpPendingId: String
                        _tmpPendingId = _stmt.getText(0)
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(1)
                        val _tmpBaseSequence: Int
                        _tmpBaseSequence = _stmt.getLong(2).toInt()
                        val _tmpLiveSessionId: String?
                        if (_stmt.isNull(3)) {
                            _tmpLiveSessionId = null
                        } else {
                            _tmpLiveSessionId = _stmt.getText(3)
                        }
                        val _tmpState: String
                        _tmpState = _stmt.getText(4)
                        val _tmpAttempts: Int
                        _tmpAttempts = _stmt.getLong(5).toInt()
                        val _tmpLastFailure: String?
                        if (_stmt.isNull(6)) {
                            _tmpLastFailure = null
                        } else {
                            _tmpLastFailure = _stmt.getText(6)
                        }
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(7)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(8)
                        val _tmpRoomId: String?
                        if (_stmt.isNull(9)) {
                            _tmpRoomId = null
                        } else {
                            _tmpRoomId = _stmt.getText(9)
                        }
                        _result = PendingRevisionHeader(_tmpPendingId,_tmpNoteId,_tmpBaseSequence,_tmpLiveSessionId,_tmpState,_tmpAttempts,_tmpLastFailure,_tmpCreatedAt,_tmpUpdatedAt,_tmpRoomId)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        17.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Removes every pending revision of the note at once. It does not touch
                // note_comments rows that still point at those pendingIds.
                val _sql: String = "DELETE FROM pending_revisions WHERE noteId = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
        }
        18.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Removes the single pending revision with this id. Nothing is returned, so the
                // caller cannot tell whether a row existed.
                val _sql: String = "DELETE FROM pending_revisions WHERE pendingId = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
        }
        19.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Deletes the cached relationship rows for one peer user id given as key.
                val _sql: String = "DELETE FROM cached_relationships WHERE peerUserId = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
        }
        20.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Finds the stored compatibility row for a conversation. A missing row gives null.
                val _sql: String = "SELECT * FROM revision_compatibility WHERE conversationId = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
                    val _columnIndexOfMinimumRevisionFormatVersion: Int = getColumnIndexOrThrow(_stmt, "minimumRevisionFormatVersion")
                    val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
                    val _result: RevisionCompatibilityEntity?
                    if (_stmt.step()) {
                        val _tmpConversationId: String
                        _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
                        val _tmpMinimumRevisionFormatVersion: Int
                        _tmpMinimumRevisionFormatVersion = _stmt.getLong(_columnIndexOfMinimumRevisionFormatVersion).toInt()
                        val _tmpFetchedAt: Long
                        _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
                        // The arguments go in as fetchedAt, conversationId, version, which differs
                        // from the column order above. They follow RevisionCompatibilityEntity's
                        // parameter order, so the order must stay matched to that constructor.
                        _result = RevisionCompatibilityEntity(_tmpFetchedAt,_tmpConversationId,_tmpMinimumRevisionFormatVersion)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        21.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Looks up one saved sticker by id, whatever its deleted or pending flags. Rows
                // marked deleted are still returned.
                val _sql: String = "SELECT * FROM saved_stickers WHERE id = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
                    val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
                    val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
                    val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
                    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
                    val _columnIndexOfPending: Int = getColumnIndexOrThrow(_stmt, "pending")
                    val _result: SavedStickerEntity?
                    if (_stmt.step()) {
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpLocalPath: String?
                        if (_stmt.isNull(_columnIndexOfLocalPath)) {
                            _tmpLocalPath = null
                        } else {
                            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
                        }
                        val _tmpMediaId: String?
                        if (_stmt.isNull(_columnIndexOfMediaId)) {
                            _tmpMediaId = null
                        } else {
                            _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
                        }
                        val _tmpWidth: Int
                        _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
                        val _tmpHeight: Int
                        _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpDeleted: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                        // deleted and pending are stored as integers. A nonzero value gives true,
                        // so 1 is true and 0 is false.
                        _tmpDeleted = _tmp != 0
                        val _tmpPending: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfPending).toInt()
                        _tmpPending = _tmp_1 != 0
                        _result = SavedStickerEntity(_tmpId,_tmpLocalPath,_tmpMediaId,_tmpWidth,_tmpHeight,_tmpCreatedAt,_tmpDeleted,_tmpPending)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        22.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Reads the sync record for one resourceKey. A resource never synced has no row,
                // and the caller gets null.
                val _sql: String = "SELECT * FROM sync_state WHERE resourceKey = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _columnIndexOfResourceKey: Int = getColumnIndexOrThrow(_stmt, "resourceKey")
                    val _columnIndexOfLastSyncedAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncedAt")
                    val _result: SyncStateEntity?
                    if (_stmt.step()) {
                        val _tmpResourceKey: String
                        _tmpResourceKey = _stmt.getText(_columnIndexOfResourceKey)
                        val _tmpLastSyncedAt: Long
                        _tmpLastSyncedAt = _stmt.getLong(_columnIndexOfLastSyncedAt)
                        _result = SyncStateEntity(_tmpResourceKey,_tmpLastSyncedAt)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        23.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Finds the usage row for the day string given as key. Only exact text matches
                // hit, so the caller must pass the same day format that was stored.
                val _sql: String = "SELECT * FROM usage_days WHERE day = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
                    val _columnIndexOfCounters: Int = getColumnIndexOrThrow(_stmt, "counters")
                    val _columnIndexOfGauges: Int = getColumnIndexOrThrow(_stmt, "gauges")
                    val _columnIndexOfHistograms: Int = getColumnIndexOrThrow(_stmt, "histograms")
                    val _result: UsageDayEntity?
                    if (_stmt.step()) {
                        val _tmpDay: String
                        _tmpDay = _stmt.getText(_columnIndexOfDay)
                        val _tmpCounters: String
                        // counters, gauges and histograms are taken as raw text and passed through
                        // unparsed. Reading them as values is left to whatever consumes
                        // UsageDayEntity.
                        _tmpCounters = _stmt.getText(_columnIndexOfCounters)
                        val _tmpGauges: String
                        _tmpGauges = _stmt.getText(_columnIndexOfGauges)
                        val _tmpHistograms: String
                        _tmpHistograms = _stmt.getText(_columnIndexOfHistograms)
                        _result = UsageDayEntity(_tmpDay,_tmpCounters,_tmpGauges,_tmpHistograms)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
        }
        24.toByte() -> {
                val _connection = p1 as SQLiteConnection
                // Deletes the usage row for the exact day string, and returns Unit whether or not
                // a row existed.
                val _sql: String = "DELETE FROM usage_days WHERE day = ?"
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, key)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
        }
        25.toByte() -> {
                // The argument is the receiver of a Compose semantics block. Assigning
                // contentDescription exposes key as the accessibility label of the node it is
                // attached to.
                val `$this$semantics` = p1 as SemanticsPropertyReceiver
                `$this$semantics`.contentDescription = key
                return Unit
        }
        26.toByte() -> {
                // Sets contentDescription to key in the same way as branch 25, so either classId
                // gives the same semantics.
                val `$this$semantics` = p1 as SemanticsPropertyReceiver
                `$this$semantics`.contentDescription = key
                return Unit
        }
        27.toByte() -> {
                val `$this$semantics` = p1 as SemanticsPropertyReceiver
                `$this$semantics`.contentDescription = key
                return Unit
        }
        28.toByte() -> {
                val `$this$semantics` = p1 as SemanticsPropertyReceiver
                // Sets paneTitle instead of contentDescription, so accessibility services announce
                // key as the title of a pane.
                `$this$semantics`.paneTitle = key
                return Unit
        }
        else -> {
                // Every classId not listed above lands here. That includes any value past 28, so
                // such a value must be invoked with a SemanticsPropertyReceiver, or the cast
                // throws.
                val `$this$semantics` = p1 as SemanticsPropertyReceiver
                `$this$semantics`.contentDescription = key
                return Unit
        }
        }
    }
}
