/*
 * Maps a Byte code chosen at construction to one of several unrelated one-argument operations, all
 * run through a single invoke as a (Any?) -> Any? function. Codes 1 to 14 take a SQLiteConnection,
 * run one prepared SQL statement and return an entity list, a single row or null, a count, or
 * Unit. Codes 15 and 17 to 22 render bytes, ints and tile map entries as hex or key=value text, 16
 * edits preferences, and 23 to 25 set a JsonBuilder flag. The remaining codes pick sort keys or
 * fields out of entries, pairs, members and indexed values. No state is kept between calls beyond
 * the code itself.
 */
package app.pritanix.domain.home

import androidx.datastore.preferences.core.MutablePreferences
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

import app.pritanix.data.local.dao.NoteCount
import app.pritanix.data.local.dao.PendingRevisionHeader
import app.pritanix.data.local.entity.CachedPeerProfileEntity
import app.pritanix.data.local.entity.CachedProfileEntity
import app.pritanix.data.local.entity.CachedRelationshipEntity
import app.pritanix.data.local.entity.CommentReadStateEntity
import app.pritanix.data.local.entity.SavedStickerEntity
import app.pritanix.data.local.entity.UsageDayEntity
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.domain.conversation.ConversationMember

import kotlin.collections.IndexedValue

import kotlinx.serialization.json.JsonBuilder

/**
 * Shared function object whose behaviour is chosen by [classId]: database queries,
 * layout serialisation helpers, JSON configuration and small selectors.
 */
class HomeLayoutTransform(private val classId: Byte) : (Any?) -> Any? {
    /**
     * Chooses the branch by classId on each call. Any code outside 0 to 28 falls to the last
     * branch, which reads the first element of a Pair. Every branch casts p1 to the type it
     * expects, so passing the wrong kind of argument throws ClassCastException instead of
     * returning null.
     */
    override fun invoke(p1: Any?) = when (classId) {
        // Builds a sort key from a map entry whose value is a Triple. It returns the Triple's
        // first component as a Comparable, so entries compare by that component alone. A value
        // that is not a Triple, or a first component that is null or not Comparable, throws.
        0.toByte() -> (p1 as Map.Entry<*, *>).value.let { tile ->
            (tile as Triple<*, *, *>).first as Comparable<*>
        }

        1.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Reads every row of comment_read_state. Columns are found by name, so the table's
            // column order does not matter. A missing noteId or readAt column makes
            // getColumnIndexOrThrow throw before any row is read.
            val _stmt = _connection.prepare("SELECT * FROM comment_read_state")
            try {
                val _columnIndexOfNoteId = getColumnIndexOrThrow(_stmt, "noteId")
                val _columnIndexOfReadAt = getColumnIndexOrThrow(_stmt, "readAt")
                buildList {
                    // step() returns false once the rows run out, so an empty table yields an
                    // empty list, not null.
                    while (_stmt.step()) {
                        val _item: CommentReadStateEntity
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                        val _tmpReadAt: Long
                        _tmpReadAt = _stmt.getLong(_columnIndexOfReadAt)
                        _item = CommentReadStateEntity(
                            noteId = _tmpNoteId,
                            readAt = _tmpReadAt,
                        )
                        add(_item)
                    }
                }
            } finally {
                // Closing in finally releases the prepared statement whether the loop finishes or
                // a column lookup or read throws. If it throws, the partly built list is dropped.
                _stmt.close()
            }
        }

        2.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Counts comments per noteId. A note with no comments forms no group and so has no
            // entry in the result. Each noteId appears at most once.
            val _stmt = _connection.prepare("SELECT noteId, COUNT(*) AS count FROM note_comments GROUP BY noteId")
            try {
                buildList {
                    while (_stmt.step()) {
                        val _item: NoteCount
                        val _tmpNoteId: String
                        // Columns are read by position to match the SELECT order: 0 is noteId and
                        // 1 is the count alias.
                        _tmpNoteId = _stmt.getText(0)
                        val _tmpCount: Int
                        // COUNT comes back as a Long and is narrowed to Int, keeping only the low
                        // 32 bits. This only matters past Int.MAX_VALUE comments on one note.
                        _tmpCount = _stmt.getLong(1).toInt()
                        _item = NoteCount(
                            noteId = _tmpNoteId,
                            count = _tmpCount,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        3.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Moves comments from LIVE to QUEUED, but only for notes whose cached_notes row has
            // currentSequence above zero. Comments on notes missing from cached_notes, or at
            // sequence 0, stay LIVE. Rows in any state other than LIVE are not touched.
            val _stmt = _connection.prepare("UPDATE note_comments SET state = 'QUEUED' WHERE state = 'LIVE' AND noteId IN (SELECT noteId FROM cached_notes WHERE currentSequence > 0)")
            try {
                // A single step runs the whole UPDATE; there are no result rows to walk.
                _stmt.step()
                // Read right after the step, so the count reflects this UPDATE and not a later
                // statement on the same connection. The branch returns that number, for example 3
                // when three LIVE comments matched and 0 when none did.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }

        4.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Loads all cached peer profiles in no set order, since the query has no ORDER BY.
            val _stmt = _connection.prepare("SELECT * FROM cached_peer_profiles")
            try {
                val _columnIndexOfUserId = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfDisplayName = getColumnIndexOrThrow(_stmt, "displayName")
                val _columnIndexOfAvatarMediaId = getColumnIndexOrThrow(_stmt, "avatarMediaId")
                val _columnIndexOfAvatarVersion = getColumnIndexOrThrow(_stmt, "avatarVersion")
                val _columnIndexOfCachedAt = getColumnIndexOrThrow(_stmt, "cachedAt")
                buildList {
                    while (_stmt.step()) {
                        val _item: CachedPeerProfileEntity
                        val _tmpUserId: String
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                        val _tmpDisplayName: String
                        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                        // avatarMediaId is the only nullable column here. It is checked with
                        // isNull first so that a SQL NULL becomes a Kotlin null rather than being
                        // read as text.
                        val _tmpAvatarMediaId: String?
                        if (_stmt.isNull(_columnIndexOfAvatarMediaId)) {
                            _tmpAvatarMediaId = null
                        } else {
                            _tmpAvatarMediaId = _stmt.getText(_columnIndexOfAvatarMediaId)
                        }
                        val _tmpAvatarVersion: Int
                        // avatarVersion is stored as an integer and narrowed from Long to Int.
                        _tmpAvatarVersion = _stmt.getLong(_columnIndexOfAvatarVersion).toInt()
                        val _tmpCachedAt: Long
                        _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                        _item = CachedPeerProfileEntity(
                            userId = _tmpUserId,
                            displayName = _tmpDisplayName,
                            avatarMediaId = _tmpAvatarMediaId,
                            avatarVersion = _tmpAvatarVersion,
                            cachedAt = _tmpCachedAt,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        5.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Lists every pending revision header, oldest first. rowid breaks ties between rows
            // with equal createdAt, so the order is fixed for a given table state.
            val _stmt = _connection.prepare("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions ORDER BY createdAt, rowid")
            try {
                // Positions 0 to 9 follow the explicit SELECT list. Reordering or adding columns
                // in the query means updating these indexes to match.
                val _columnIndexOfPendingId = 0
                val _columnIndexOfNoteId = 1
                val _columnIndexOfBaseSequence = 2
                val _columnIndexOfLiveSessionId = 3
                val _columnIndexOfState = 4
                val _columnIndexOfAttempts = 5
                val _columnIndexOfLastFailure = 6
                val _columnIndexOfCreatedAt = 7
                val _columnIndexOfUpdatedAt = 8
                val _columnIndexOfRoomId = 9
                buildList {
                    while (_stmt.step()) {
                        val _item: PendingRevisionHeader
                        val _tmpPendingId: String
                        _tmpPendingId = _stmt.getText(_columnIndexOfPendingId)
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                        val _tmpBaseSequence: Int
                        _tmpBaseSequence = _stmt.getLong(_columnIndexOfBaseSequence).toInt()
                        // liveSessionId, lastFailure and roomId may be NULL and map to null. The
                        // other columns are read with no null check.
                        val _tmpLiveSessionId: String?
                        if (_stmt.isNull(_columnIndexOfLiveSessionId)) {
                            _tmpLiveSessionId = null
                        } else {
                            _tmpLiveSessionId = _stmt.getText(_columnIndexOfLiveSessionId)
                        }
                        val _tmpState: String
                        _tmpState = _stmt.getText(_columnIndexOfState)
                        val _tmpAttempts: Int
                        // attempts is narrowed from Long to Int, like baseSequence above.
                        _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                        val _tmpLastFailure: String?
                        if (_stmt.isNull(_columnIndexOfLastFailure)) {
                            _tmpLastFailure = null
                        } else {
                            _tmpLastFailure = _stmt.getText(_columnIndexOfLastFailure)
                        }
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                        val _tmpRoomId: String?
                        if (_stmt.isNull(_columnIndexOfRoomId)) {
                            _tmpRoomId = null
                        } else {
                            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
                        }
                        _item = PendingRevisionHeader(
                            pendingId = _tmpPendingId,
                            noteId = _tmpNoteId,
                            baseSequence = _tmpBaseSequence,
                            liveSessionId = _tmpLiveSessionId,
                            state = _tmpState,
                            attempts = _tmpAttempts,
                            lastFailure = _tmpLastFailure,
                            createdAt = _tmpCreatedAt,
                            updatedAt = _tmpUpdatedAt,
                            roomId = _tmpRoomId,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        6.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Runs the same query and row mapping as code 5. It returns a new list of
            // PendingRevisionHeader in the same createdAt, rowid order.
            val _stmt = _connection.prepare("SELECT pendingId, noteId, baseSequence, liveSessionId, state, attempts, lastFailure, createdAt, updatedAt, roomId FROM pending_revisions ORDER BY createdAt, rowid")
            try {
                val _columnIndexOfPendingId = 0
                val _columnIndexOfNoteId = 1
                val _columnIndexOfBaseSequence = 2
                val _columnIndexOfLiveSessionId = 3
                val _columnIndexOfState = 4
                val _columnIndexOfAttempts = 5
                val _columnIndexOfLastFailure = 6
                val _columnIndexOfCreatedAt = 7
                val _columnIndexOfUpdatedAt = 8
                val _columnIndexOfRoomId = 9
                buildList {
                    while (_stmt.step()) {
                        val _item: PendingRevisionHeader
                        val _tmpPendingId: String
                        _tmpPendingId = _stmt.getText(_columnIndexOfPendingId)
                        val _tmpNoteId: String
                        _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                        val _tmpBaseSequence: Int
                        _tmpBaseSequence = _stmt.getLong(_columnIndexOfBaseSequence).toInt()
                        val _tmpLiveSessionId: String?
                        if (_stmt.isNull(_columnIndexOfLiveSessionId)) {
                            _tmpLiveSessionId = null
                        } else {
                            _tmpLiveSessionId = _stmt.getText(_columnIndexOfLiveSessionId)
                        }
                        val _tmpState: String
                        _tmpState = _stmt.getText(_columnIndexOfState)
                        val _tmpAttempts: Int
                        _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                        val _tmpLastFailure: String?
                        if (_stmt.isNull(_columnIndexOfLastFailure)) {
                            _tmpLastFailure = null
                        } else {
                            _tmpLastFailure = _stmt.getText(_columnIndexOfLastFailure)
                        }
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                        val _tmpRoomId: String?
                        if (_stmt.isNull(_columnIndexOfRoomId)) {
                            _tmpRoomId = null
                        } else {
                            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
                        }
                        _item = PendingRevisionHeader(
                            pendingId = _tmpPendingId,
                            noteId = _tmpNoteId,
                            baseSequence = _tmpBaseSequence,
                            liveSessionId = _tmpLiveSessionId,
                            state = _tmpState,
                            attempts = _tmpAttempts,
                            lastFailure = _tmpLastFailure,
                            createdAt = _tmpCreatedAt,
                            updatedAt = _tmpUpdatedAt,
                            roomId = _tmpRoomId,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        7.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Looks up the profile row keyed 'self'. Only the first step is taken, so at most one
            // entity comes back, and null when no such row exists.
            val _stmt = _connection.prepare("SELECT * FROM cached_profile WHERE profileKey = 'self'")
            try {
                val _columnIndexOfProfileKey = getColumnIndexOrThrow(_stmt, "profileKey")
                val _columnIndexOfUserId = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfDisplayName = getColumnIndexOrThrow(_stmt, "displayName")
                val _columnIndexOfDeviceId = getColumnIndexOrThrow(_stmt, "deviceId")
                val _columnIndexOfHasFcmToken = getColumnIndexOrThrow(_stmt, "hasFcmToken")
                val _columnIndexOfCachedAt = getColumnIndexOrThrow(_stmt, "cachedAt")
                val _columnIndexOfAvatarMediaId = getColumnIndexOrThrow(_stmt, "avatarMediaId")
                val _columnIndexOfAvatarVersion = getColumnIndexOrThrow(_stmt, "avatarVersion")
                val _result: CachedProfileEntity?
                if (_stmt.step()) {
                    val _tmpProfileKey: String
                    _tmpProfileKey = _stmt.getText(_columnIndexOfProfileKey)
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    val _tmpDisplayName: String
                    _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                    val _tmpDeviceId: String
                    _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                    val _tmpHasFcmToken: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfHasFcmToken).toInt()
                    // hasFcmToken is stored as an integer: 0 maps to false and any other value,
                    // for example 1 or 2, maps to true.
                    _tmpHasFcmToken = _tmp != 0
                    val _tmpCachedAt: Long
                    _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                    val _tmpAvatarMediaId: String?
                    if (_stmt.isNull(_columnIndexOfAvatarMediaId)) {
                        _tmpAvatarMediaId = null
                    } else {
                        _tmpAvatarMediaId = _stmt.getText(_columnIndexOfAvatarMediaId)
                    }
                    val _tmpAvatarVersion: Int
                    _tmpAvatarVersion = _stmt.getLong(_columnIndexOfAvatarVersion).toInt()
                    _result = CachedProfileEntity(
                        profileKey = _tmpProfileKey,
                        userId = _tmpUserId,
                        displayName = _tmpDisplayName,
                        deviceId = _tmpDeviceId,
                        hasFcmToken = _tmpHasFcmToken,
                        cachedAt = _tmpCachedAt,
                        avatarMediaId = _tmpAvatarMediaId,
                        avatarVersion = _tmpAvatarVersion,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }

        8.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Returns all relationships newest first by createdAt. Rows with equal createdAt have
            // no defined order among themselves.
            val _stmt = _connection.prepare("SELECT * FROM cached_relationships ORDER BY createdAt DESC")
            try {
                val _columnIndexOfRelationshipId = getColumnIndexOrThrow(_stmt, "relationshipId")
                val _columnIndexOfType = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfPeerUserId = getColumnIndexOrThrow(_stmt, "peerUserId")
                val _columnIndexOfPeerDisplayName = getColumnIndexOrThrow(_stmt, "peerDisplayName")
                val _columnIndexOfPeerHasPartner = getColumnIndexOrThrow(_stmt, "peerHasPartner")
                buildList {
                    while (_stmt.step()) {
                        val _item: CachedRelationshipEntity
                        val _tmpRelationshipId: String
                        _tmpRelationshipId = _stmt.getText(_columnIndexOfRelationshipId)
                        val _tmpType: String
                        _tmpType = _stmt.getText(_columnIndexOfType)
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpPeerUserId: String
                        _tmpPeerUserId = _stmt.getText(_columnIndexOfPeerUserId)
                        val _tmpPeerDisplayName: String
                        _tmpPeerDisplayName = _stmt.getText(_columnIndexOfPeerDisplayName)
                        val _tmpPeerHasPartner: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfPeerHasPartner).toInt()
                        // peerHasPartner uses the same integer-to-Boolean rule: any nonzero value
                        // is true.
                        _tmpPeerHasPartner = _tmp != 0
                        _item = CachedRelationshipEntity(
                            relationshipId = _tmpRelationshipId,
                            type = _tmpType,
                            createdAt = _tmpCreatedAt,
                            peerUserId = _tmpPeerUserId,
                            peerDisplayName = _tmpPeerDisplayName,
                            peerHasPartner = _tmpPeerHasPartner,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        9.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Deletes every cached relationship. The result is Unit, so callers get no count of
            // the rows removed.
            val _stmt = _connection.prepare("DELETE FROM cached_relationships")
            try {
                _stmt.step()
                Unit
            } finally {
                _stmt.close()
            }
        }

        10.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Keeps only stickers whose deleted column is 0, newest first. The deleted flag is
            // still mapped below, and for these rows it always reads false.
            val _stmt = _connection.prepare("SELECT * FROM saved_stickers WHERE deleted = 0 ORDER BY createdAt DESC")
            try {
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfLocalPath = getColumnIndexOrThrow(_stmt, "localPath")
                val _columnIndexOfMediaId = getColumnIndexOrThrow(_stmt, "mediaId")
                val _columnIndexOfWidth = getColumnIndexOrThrow(_stmt, "width")
                val _columnIndexOfHeight = getColumnIndexOrThrow(_stmt, "height")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfDeleted = getColumnIndexOrThrow(_stmt, "deleted")
                val _columnIndexOfPending = getColumnIndexOrThrow(_stmt, "pending")
                buildList {
                    while (_stmt.step()) {
                        val _item: SavedStickerEntity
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
                        _tmpDeleted = _tmp != 0
                        val _tmpPending: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfPending).toInt()
                        // pending follows the nonzero-is-true rule, the same as deleted above.
                        _tmpPending = _tmp_1 != 0
                        _item = SavedStickerEntity(
                            id = _tmpId,
                            localPath = _tmpLocalPath,
                            mediaId = _tmpMediaId,
                            width = _tmpWidth,
                            height = _tmpHeight,
                            createdAt = _tmpCreatedAt,
                            deleted = _tmpDeleted,
                            pending = _tmpPending,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        11.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Selects stickers whose pending column equals exactly 1, including ones marked
            // deleted. The mapping below would treat any nonzero pending as true, but rows holding
            // other nonzero values do not match this filter.
            val _stmt = _connection.prepare("SELECT * FROM saved_stickers WHERE pending = 1")
            try {
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfLocalPath = getColumnIndexOrThrow(_stmt, "localPath")
                val _columnIndexOfMediaId = getColumnIndexOrThrow(_stmt, "mediaId")
                val _columnIndexOfWidth = getColumnIndexOrThrow(_stmt, "width")
                val _columnIndexOfHeight = getColumnIndexOrThrow(_stmt, "height")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfDeleted = getColumnIndexOrThrow(_stmt, "deleted")
                val _columnIndexOfPending = getColumnIndexOrThrow(_stmt, "pending")
                buildList {
                    while (_stmt.step()) {
                        val _item: SavedStickerEntity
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
                        _tmpDeleted = _tmp != 0
                        val _tmpPending: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfPending).toInt()
                        _tmpPending = _tmp_1 != 0
                        _item = SavedStickerEntity(
                            id = _tmpId,
                            localPath = _tmpLocalPath,
                            mediaId = _tmpMediaId,
                            width = _tmpWidth,
                            height = _tmpHeight,
                            createdAt = _tmpCreatedAt,
                            deleted = _tmpDeleted,
                            pending = _tmpPending,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        12.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Counts the rows in sync_state without reading any of them.
            val _stmt = _connection.prepare("SELECT COUNT(*) FROM sync_state")
            try {
                val _result: Int
                // COUNT(*) always yields one row, so an empty table gives 0 through this branch.
                // The else branch returning 0 only covers a step that yields nothing.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }

        13.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Clears usage_days entirely and returns Unit.
            val _stmt = _connection.prepare("DELETE FROM usage_days")
            try {
                _stmt.step()
                Unit
            } finally {
                _stmt.close()
            }
        }

        14.toByte() -> {
            val _connection = p1 as SQLiteConnection
            // Reads every usage day ordered by the day column. counters, gauges and histograms are
            // read as plain text and passed to UsageDayEntity without parsing.
            val _stmt = _connection.prepare("SELECT * FROM usage_days ORDER BY day")
            try {
                val _columnIndexOfDay = getColumnIndexOrThrow(_stmt, "day")
                val _columnIndexOfCounters = getColumnIndexOrThrow(_stmt, "counters")
                val _columnIndexOfGauges = getColumnIndexOrThrow(_stmt, "gauges")
                val _columnIndexOfHistograms = getColumnIndexOrThrow(_stmt, "histograms")
                buildList {
                    while (_stmt.step()) {
                        val _item: UsageDayEntity
                        val _tmpDay: String
                        _tmpDay = _stmt.getText(_columnIndexOfDay)
                        val _tmpCounters: String
                        _tmpCounters = _stmt.getText(_columnIndexOfCounters)
                        val _tmpGauges: String
                        _tmpGauges = _stmt.getText(_columnIndexOfGauges)
                        val _tmpHistograms: String
                        _tmpHistograms = _stmt.getText(_columnIndexOfHistograms)
                        _item = UsageDayEntity(
                            day = _tmpDay,
                            counters = _tmpCounters,
                            gauges = _tmpGauges,
                            histograms = _tmpHistograms,
                        )
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }

        // Gives two lowercase hex digits per byte. A negative byte is shown as its unsigned value,
        // so 10 gives 0a and -1 gives ff.
        15.toByte() -> (p1 as Byte).let { byte -> "%02x".format(byte) }
        // Removes the partner key from the MutablePreferences passed in and returns Unit. The
        // other keys are left as they are.
        16.toByte() -> (p1 as MutablePreferences).let { prefs ->
            prefs.remove(HomeLayoutStore.KEY_PARTNER)
            Unit
        }

        // Writes one tile-size entry as key=name, using the key's toString and the TileSize name.
        // For example, a key t1 whose size is named X gives t1=X.
        17.toByte() -> (p1 as Map.Entry<*, *>).let { (tile, size) -> "$tile=${(size as TileSize).name}" }
        // Writes a pinned tile as key=page,column,row,pinnedAt. Key a with page 0, column 1, row 2
        // and pinnedAt 5 gives a=0,1,2,5. Any code that parses this text must split the fields in
        // the same order.
        18.toByte() -> (p1 as Map.Entry<*, *>).let { (tile, pin) ->
            pin as TilePin
            "$tile=${pin.page},${pin.column},${pin.row},${pin.pinnedAt}"
        }

        // Uses the pin format without pinnedAt: key=page,column,row, so page 0, column 1, row 2
        // under key a gives a=0,1,2.
        19.toByte() -> (p1 as Map.Entry<*, *>).let { (tile, spot) ->
            spot as TileSpot
            "$tile=${spot.page},${spot.column},${spot.row}"
        }

        // Gives eight zero-padded lowercase hex digits. Negatives come out as their 32-bit two's
        // complement, so 255 gives 000000ff and -1 gives ffffffff.
        20.toByte() -> (p1 as Int).let { int -> "%08x".format(int) }
        // Writes a tile's tag list as key=hex,hex,... with each Int in the eight-digit form of
        // code 20 and each null as -. Key t with [255, null] gives t=000000ff,-, and an empty list
        // gives t= with nothing after the equals sign.
        21.toByte() -> (p1 as Map.Entry<*, *>).let { (tileId, tags) ->
            tags as List<Int?>
            "$tileId=${tags.joinToString(",") { number -> number?.let { "%08x".format(it) } ?: "-" }}"
        }

        // Handles a nullable Int like code 20, except that null becomes -, the same placeholder
        // code 21 uses inside its lists.
        22.toByte() -> (p1 as Int?)?.let { int -> "%08x".format(int) } ?: "-"
        // Sets a kotlinx.serialization Json builder to skip JSON keys that have no matching
        // property instead of failing to decode. An assignment is the lambda's last statement, so
        // the result is Unit.
        23.toByte() -> (p1 as JsonBuilder).let { builder ->
            builder.ignoreUnknownKeys = true
        }

        // Applies the same ignoreUnknownKeys setting as code 23 and also returns Unit.
        24.toByte() -> (p1 as JsonBuilder).let { builder ->
            builder.ignoreUnknownKeys = true
        }

        // Applies the same ignoreUnknownKeys setting as codes 23 and 24.
        25.toByte() -> (p1 as JsonBuilder).let { builder ->
            builder.ignoreUnknownKeys = true
        }

        // Returns the member's displayName unchanged.
        26.toByte() -> (p1 as ConversationMember).displayName
        // Negates an IndexedValue's index, so sorting the result ascending orders by index
        // descending. Indexes 0, 1 and 2 give 0, -1 and -2, which sort as 2, 1, 0.
        27.toByte() -> -(p1 as IndexedValue<*>).index
        // Takes the second component of a Pair as an Int. Number.toInt drops any fraction, so 2.7
        // gives 2, and a null or non-Number second component throws.
        28.toByte() -> (p1 as Pair<*, *>).let { (_, pos) -> (pos as Number).toInt() }
        else -> (p1 as Pair<*, *>).let { (pos) -> (pos as Number).toInt() }
    }
}
