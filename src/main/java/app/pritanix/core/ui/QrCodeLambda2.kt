/*
 * A single Function1 whose invoke picks one of thirty branches by the byte id, and each branch
 * uses the captured string value as its only input. Ids 0 and 3 to 10 set contentDescription on a
 * SemanticsPropertyReceiver, and id 11 sets paneTitle. The other ids treat the receiver as a
 * SQLiteConnection or a WorkDatabase and run one SQL statement with value bound to its single
 * parameter. Each statement is prepared, bound, stepped and then closed in a finally block, so it
 * is released even when a read throws. The caller must pass a receiver of the type that its id
 * expects, and every id not matched below falls into the branch that deletes a revision.
 */
package app.pritanix.core.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.paneTitle
import androidx.navigation.`NavController$$ExternalSyntheticLambda3`
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkSpecDao_Impl

import app.pritanix.data.local.entity.CachedConversationEntity
import app.pritanix.data.local.entity.CachedGroupDetailEntity
import app.pritanix.data.local.entity.CachedGroupMemberEntity
import app.pritanix.data.local.entity.CachedNoteEntity
import app.pritanix.data.local.entity.CachedRevisionEntity

/**
 * Shared one-argument lambda; [id] selects which body runs with the captured string [value].
 */
class QrCodeLambda2(
    @JvmField val value: String,
    @JvmField val id: Byte,
) : Function1<Any?, Any?> {

    /**
     * The receiver is typed Any? and is checked only by the cast inside the chosen branch. A
     * receiver of the wrong type, or null, throws at that cast before any work is done. The return
     * is Unit for semantics setters and SQL writes, a Boolean for the existence check, a nullable
     * entity or Long for single-row reads, or a list.
     */
    override fun invoke(receiver: Any?): Any? {
        // id is a Byte, so this value ranges from -128 to 127. Only 0 through 28 have their own
        // branches, and every other value, negative ones included, reaches else.
        when (id.toInt()) {
            // Returning Unit satisfies the Function1<Any?, Any?> contract for branches that have
            // no real result.
            0 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            1 -> {
                // The query selects the distinct tags of one work_spec_id. SQLite parameters are
                // numbered from 1, so value fills the single placeholder.
                val statement = (receiver as SQLiteConnection).prepare("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
                try {
                    statement.bindText(1, value)
                    val tags = ArrayList<String>()
                    // step() returns true once for each row and false when the rows run out. A
                    // spec with no tags therefore yields an empty list, never null.
                    while (statement.step()) {
                        tags.add(statement.getText(0))
                    }
                    return tags
                } finally {
                    // Closing in finally still releases the statement if bindText, step or getText
                    // throws.
                    statement.close()
                }
            }
            2 -> {
                // The cast to WorkSpecDao_Impl is needed to reach its __db field. Any other
                // implementation of the DAO makes this line throw.
                val dao = (receiver as WorkDatabase).workSpecDao() as WorkSpecDao_Impl
                // performBlocking runs a NavController$$ExternalSyntheticLambda3, built from
                // value, dao and the byte 15, against dao.__db with two true flags. Its result is
                // then passed through WorkSpec.WORK_INFO_MAPPER.
                @Suppress("UNCHECKED_CAST")
                return WorkSpec.WORK_INFO_MAPPER.apply(
                    performBlocking(dao.__db, true, true, `NavController$$ExternalSyntheticLambda3`(value, dao, 15.toByte())) as List<Nothing>
                )
            }
            // Ids 3 through 10 repeat the body of id 0 exactly.
            3 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            4 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            5 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            6 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            7 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            8 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            9 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            10 -> {
                (receiver as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
            // Unlike the contentDescription branches, this one sets paneTitle on the receiver.
            11 -> {
                (receiver as SemanticsPropertyReceiver).paneTitle = value
                return Unit
            }
            12 -> {
                // EXISTS always yields one row holding 0 or 1, so step() is expected to succeed
                // here.
                val statement = (receiver as SQLiteConnection).prepare("SELECT EXISTS(SELECT 1 FROM cached_conversations WHERE conversationId = ?)")
                try {
                    statement.bindText(1, value)
                    // The && stops the column read when no row comes back. A stored 1 gives true
                    // and 0 gives false.
                    return statement.step() && statement.getLong(0).toInt() != 0
                } finally {
                    statement.close()
                }
            }
            13 -> {
                // SELECT * returns every column, so each index is looked up by name and the
                // table's column order does not matter. getColumnIndexOrThrow throws if a named
                // column is absent.
                val statement = (receiver as SQLiteConnection).prepare("SELECT * FROM cached_conversations WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    val conversationIdIndex = getColumnIndexOrThrow(statement, "conversationId")
                    val typeIndex = getColumnIndexOrThrow(statement, "type")
                    val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                    val membersJsonIndex = getColumnIndexOrThrow(statement, "membersJson")
                    val cachedAtIndex = getColumnIndexOrThrow(statement, "cachedAt")
                    val nameIndex = getColumnIndexOrThrow(statement, "name")
                    val ownerUserIdIndex = getColumnIndexOrThrow(statement, "ownerUserId")
                    val membershipVersionIndex = getColumnIndexOrThrow(statement, "membershipVersion")
                    val inaccessibleIndex = getColumnIndexOrThrow(statement, "inaccessible")
                    val latestNoteIdIndex = getColumnIndexOrThrow(statement, "latestNoteId")
                    val latestRevisionIdIndex = getColumnIndexOrThrow(statement, "latestRevisionId")
                    val latestNoteAtIndex = getColumnIndexOrThrow(statement, "latestNoteAt")
                    val streakJsonIndex = getColumnIndexOrThrow(statement, "streakJson")
                    // Only the first row is read. Any further rows with the same conversationId
                    // are ignored, and no match falls through to return null.
                    if (statement.step()) {
                        val conversationId = statement.getText(conversationIdIndex)
                        val type = statement.getText(typeIndex)
                        val createdAt = statement.getLong(createdAtIndex)
                        val updatedAt = statement.getLong(updatedAtIndex)
                        val membersJson = statement.getText(membersJsonIndex)
                        val cachedAt = statement.getLong(cachedAtIndex)
                        // Columns that can be NULL are checked with isNull before getText. The
                        // columns read without that check are taken as always present.
                        val name = if (statement.isNull(nameIndex)) null else statement.getText(nameIndex)
                        val ownerUserId = if (statement.isNull(ownerUserIdIndex)) null else statement.getText(ownerUserIdIndex)
                        val membershipVersion = statement.getLong(membershipVersionIndex).toInt()
                        // inaccessible is stored as an integer, and any non-zero value reads as
                        // true.
                        val inaccessible = statement.getLong(inaccessibleIndex).toInt() != 0
                        val latestNoteId = if (statement.isNull(latestNoteIdIndex)) null else statement.getText(latestNoteIdIndex)
                        val latestRevisionId = if (statement.isNull(latestRevisionIdIndex)) null else statement.getText(latestRevisionIdIndex)
                        val latestNoteAt = if (statement.isNull(latestNoteAtIndex)) null else statement.getLong(latestNoteAtIndex)
                        // The arguments must follow CachedConversationEntity's parameter order.
                        // streakJson is read inline as the last nullable argument.
                        return CachedConversationEntity(conversationId, type, createdAt, updatedAt, membersJson, cachedAt, name, ownerUserId, membershipVersion, inaccessible, latestNoteId, latestRevisionId, latestNoteAt, if (statement.isNull(streakJsonIndex)) null else statement.getText(streakJsonIndex))
                    }
                    return null
                } finally {
                    statement.close()
                }
            }
            14 -> {
                // step() runs the update without reporting a row count. An unknown conversationId
                // changes nothing and raises no error.
                val statement = (receiver as SQLiteConnection).prepare("UPDATE cached_conversations SET inaccessible = 1 WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            15 -> {
                // This statement touches only cached_conversations. Group details, members and
                // notes for the same id are removed by ids 18, 22 and 23.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM cached_conversations WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            16 -> {
                // The row is keyed by draftKey, not by conversationId.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM drawing_drafts WHERE draftKey = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            17 -> {
                val statement = (receiver as SQLiteConnection).prepare("SELECT updatedAt FROM drawing_drafts WHERE draftKey = ?")
                try {
                    statement.bindText(1, value)
                    // null means either that no draft row exists or that its updatedAt is NULL,
                    // and the caller cannot tell the two apart. For example, a missing key and a
                    // stored NULL both return null.
                    return if (statement.step() && !statement.isNull(0)) statement.getLong(0) else null
                } finally {
                    statement.close()
                }
            }
            18 -> {
                // This removes the group detail row that id 21 reads.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM cached_group_details WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            19 -> {
                // Members are sorted by joinedAt and then by userId. Two members who joined at the
                // same time therefore always come back in the same order.
                val statement = (receiver as SQLiteConnection).prepare("SELECT * FROM cached_group_members WHERE conversationId = ? ORDER BY joinedAt, userId")
                try {
                    statement.bindText(1, value)
                    val conversationIdIndex = getColumnIndexOrThrow(statement, "conversationId")
                    val userIdIndex = getColumnIndexOrThrow(statement, "userId")
                    val displayNameIndex = getColumnIndexOrThrow(statement, "displayName")
                    val roleIndex = getColumnIndexOrThrow(statement, "role")
                    val joinedAtIndex = getColumnIndexOrThrow(statement, "joinedAt")
                    val members = ArrayList<CachedGroupMemberEntity>()
                    while (statement.step()) {
                        // All five columns are read without null checks.
                        members.add(CachedGroupMemberEntity(statement.getText(conversationIdIndex), statement.getText(userIdIndex), statement.getText(displayNameIndex), statement.getText(roleIndex), statement.getLong(joinedAtIndex)))
                    }
                    return members
                } finally {
                    statement.close()
                }
            }
            20 -> {
                // This column has the opposite sense to case 14's: here 0 means not accessible,
                // while there 1 means inaccessible.
                val statement = (receiver as SQLiteConnection).prepare("UPDATE cached_group_details SET accessible = 0 WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            21 -> {
                val statement = (receiver as SQLiteConnection).prepare("SELECT * FROM cached_group_details WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    val conversationIdIndex = getColumnIndexOrThrow(statement, "conversationId")
                    val nameIndex = getColumnIndexOrThrow(statement, "name")
                    val ownerUserIdIndex = getColumnIndexOrThrow(statement, "ownerUserId")
                    val membershipVersionIndex = getColumnIndexOrThrow(statement, "membershipVersion")
                    val memberCountIndex = getColumnIndexOrThrow(statement, "memberCount")
                    val myRoleIndex = getColumnIndexOrThrow(statement, "myRole")
                    val accessibleIndex = getColumnIndexOrThrow(statement, "accessible")
                    val refreshedAtIndex = getColumnIndexOrThrow(statement, "refreshedAt")
                    if (statement.step()) {
                        // accessible is read as non-zero equals true. The arguments follow
                        // CachedGroupDetailEntity's parameter order, not the order of the index
                        // lookups.
                        return CachedGroupDetailEntity(statement.getText(conversationIdIndex), statement.getText(nameIndex), statement.getText(ownerUserIdIndex), statement.getLong(membershipVersionIndex).toInt(), statement.getLong(memberCountIndex).toInt(), statement.getText(myRoleIndex), statement.getLong(accessibleIndex).toInt() != 0, statement.getLong(refreshedAtIndex))
                    }
                    // A conversation with no group detail row returns null instead of throwing.
                    return null
                } finally {
                    statement.close()
                }
            }
            22 -> {
                // This clears every member row of the conversation, for example before a fresh
                // member list is written.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM cached_group_members WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            23 -> {
                // This removes all notes of the conversation, but their rows in cached_revisions
                // stay until id 27 or the else branch deletes them.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM cached_notes WHERE conversationId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            24 -> {
                // The subquery hides any note listed in hidden_notes. A hidden note therefore
                // returns null, exactly like a missing one.
                val statement = (receiver as SQLiteConnection).prepare("SELECT * FROM cached_notes WHERE noteId = ? AND noteId NOT IN (SELECT noteId FROM hidden_notes)")
                try {
                    statement.bindText(1, value)
                    val noteIdIndex = getColumnIndexOrThrow(statement, "noteId")
                    val conversationIdIndex = getColumnIndexOrThrow(statement, "conversationId")
                    val creatorUserIdIndex = getColumnIndexOrThrow(statement, "creatorUserId")
                    val backgroundMediaIdIndex = getColumnIndexOrThrow(statement, "backgroundMediaId")
                    val backgroundColorIndex = getColumnIndexOrThrow(statement, "backgroundColor")
                    val currentRevisionIdIndex = getColumnIndexOrThrow(statement, "currentRevisionId")
                    val currentSequenceIndex = getColumnIndexOrThrow(statement, "currentSequence")
                    val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                    val cachedAtIndex = getColumnIndexOrThrow(statement, "cachedAt")
                    val backgroundIsPaperIndex = getColumnIndexOrThrow(statement, "backgroundIsPaper")
                    if (statement.step()) {
                        // backgroundColor is read as a Long and narrowed to Int, and it stays null
                        // when the column is NULL. backgroundIsPaper is non-zero equals true.
                        return CachedNoteEntity(statement.getText(noteIdIndex), statement.getText(conversationIdIndex), statement.getText(creatorUserIdIndex), if (statement.isNull(backgroundMediaIdIndex)) null else statement.getText(backgroundMediaIdIndex), if (statement.isNull(backgroundColorIndex)) null else statement.getLong(backgroundColorIndex).toInt(), if (statement.isNull(currentRevisionIdIndex)) null else statement.getText(currentRevisionIdIndex), statement.getLong(currentSequenceIndex).toInt(), statement.getLong(createdAtIndex), statement.getLong(updatedAtIndex), statement.getLong(cachedAtIndex), statement.getLong(backgroundIsPaperIndex).toInt() != 0)
                    }
                    return null
                } finally {
                    statement.close()
                }
            }
            25 -> {
                // Revisions come back in ascending sequence order, so the last element of the list
                // has the highest sequence.
                val statement = (receiver as SQLiteConnection).prepare("SELECT * FROM cached_revisions WHERE noteId = ? ORDER BY sequence ASC")
                try {
                    statement.bindText(1, value)
                    val revisionIdIndex = getColumnIndexOrThrow(statement, "revisionId")
                    val noteIdIndex = getColumnIndexOrThrow(statement, "noteId")
                    val sequenceIndex = getColumnIndexOrThrow(statement, "sequence")
                    val baseSequenceIndex = getColumnIndexOrThrow(statement, "baseSequence")
                    val authorUserIdIndex = getColumnIndexOrThrow(statement, "authorUserId")
                    val authorDeviceIdIndex = getColumnIndexOrThrow(statement, "authorDeviceId")
                    val liveSessionIdIndex = getColumnIndexOrThrow(statement, "liveSessionId")
                    val contentHashIndex = getColumnIndexOrThrow(statement, "contentHash")
                    val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                    val cachedAtIndex = getColumnIndexOrThrow(statement, "cachedAt")
                    val roomIdIndex = getColumnIndexOrThrow(statement, "roomId")
                    val revisions = ArrayList<CachedRevisionEntity>()
                    while (statement.step()) {
                        val revisionId = statement.getText(revisionIdIndex)
                        val noteId = statement.getText(noteIdIndex)
                        val sequence = statement.getLong(sequenceIndex).toInt()
                        val baseSequence = statement.getLong(baseSequenceIndex).toInt()
                        val authorUserId = statement.getText(authorUserIdIndex)
                        val authorDeviceId = statement.getText(authorDeviceIdIndex)
                        val liveSessionId = if (statement.isNull(liveSessionIdIndex)) null else statement.getText(liveSessionIdIndex)
                        val contentHash = statement.getText(contentHashIndex)
                        val createdAt = statement.getLong(createdAtIndex)
                        val cachedAt = statement.getLong(cachedAtIndex)
                        // The constructor takes the numeric fields first (sequence, baseSequence,
                        // createdAt, cachedAt) and then the strings, which differs from the order
                        // of the reads above. roomId is read inline and may be null.
                        revisions.add(CachedRevisionEntity(sequence, baseSequence, createdAt, cachedAt, revisionId, noteId, authorUserId, authorDeviceId, liveSessionId, contentHash, if (statement.isNull(roomIdIndex)) null else statement.getText(roomIdIndex)))
                    }
                    return revisions
                } finally {
                    statement.close()
                }
            }
            26 -> {
                // This deletes one note by noteId and leaves its revisions and any hidden_notes
                // entry in place.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM cached_notes WHERE noteId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            27 -> {
                // This deletes every revision of a note, whereas the else branch deletes a single
                // revision by revisionId.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM cached_revisions WHERE noteId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            28 -> {
                // Removing the hidden_notes entry lets id 24 return that note again.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM hidden_notes WHERE noteId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            else -> {
                // This branch handles every id other than 0 to 28 and deletes at most one
                // revision, matched by revisionId.
                val statement = (receiver as SQLiteConnection).prepare("DELETE FROM cached_revisions WHERE revisionId = ?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
        }
    }
}
