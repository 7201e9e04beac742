/*
 * Runs the SQL for one step of the database's schema upgrades. Room calls migrate for this
 * start-to-end step, and the switch on classId picks which statements to execute. The classId
 * fixed at construction is the only state, so one class serves all eighteen steps NibiDatabase
 * declares. Tables are created with IF NOT EXISTS, and every column added as NOT NULL carries a
 * DEFAULT, which SQLite requires when adding such a column to a table that may already hold rows.
 */
package app.pritanix.data.local;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * One schema migration of [NibiDatabase]; [classId] selects which SQL it runs.
 */
public final class NibiMigration extends androidx.room.migration.Migration {
    /**
     * Chooses the branch in migrate. Values 0 to 16 each have their own case, and any other value
     * runs the default branch.
     */
    public final byte classId;

    /**
     * start and end are the schema versions Room matches when planning an upgrade; classId is
     * independent of them.
     */
    public NibiMigration(int start, int end, byte classId) {
        super(start, end);
        this.classId = classId;
    }

    @java.lang.Override()
    public void migrate(@org.jetbrains.annotations.NotNull()
    SupportSQLiteDatabase database) {
        // Each case returns after its statements, so exactly one group runs per call. A failing
        // statement throws out of migrate and the upgrade stops there.
        switch (classId) {
            case 0:
                // Used for version 1 to 2; drafts are keyed by draftKey, one row per key.
                database.execSQL("CREATE TABLE IF NOT EXISTS drawing_drafts (\n  draftKey TEXT NOT NULL PRIMARY KEY,\n  payload TEXT NOT NULL,\n  updatedAt INTEGER NOT NULL\n)");
                return;
            case 1:
                // Used for version 10 to 11, with one details row per conversation.
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_group_details (\n  conversationId TEXT NOT NULL PRIMARY KEY,\n  name TEXT NOT NULL,\n  ownerUserId TEXT NOT NULL,\n  membershipVersion INTEGER NOT NULL,\n  memberCount INTEGER NOT NULL,\n  myRole TEXT NOT NULL,\n  accessible INTEGER NOT NULL,\n  refreshedAt INTEGER NOT NULL\n)");
                // Members are keyed by conversation and user together, so a user appears once per
                // group.
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_group_members (\n  conversationId TEXT NOT NULL,\n  userId TEXT NOT NULL,\n  displayName TEXT NOT NULL,\n  role TEXT NOT NULL,\n  joinedAt INTEGER NOT NULL,\n  PRIMARY KEY (conversationId, userId)\n)");
                return;
            case 2:
                // Part of version 11 to 12. IF EXISTS makes this a no-op when the index was never
                // created.
                database.execSQL("DROP INDEX IF EXISTS index_cached_group_members_conversationId");
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_peer_profiles (\n  userId TEXT NOT NULL PRIMARY KEY,\n  displayName TEXT NOT NULL,\n  avatarMediaId TEXT,\n  avatarVersion INTEGER NOT NULL,\n  cachedAt INTEGER NOT NULL\n)");
                return;
            case 3:
                // Used for version 12 to 13. These columns are nullable, so existing conversations
                // read as having no latest note.
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN latestNoteId TEXT");
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN latestRevisionId TEXT");
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN latestNoteAt INTEGER");
                return;
            case 4:
                database.execSQL("ALTER TABLE cached_profile ADD COLUMN avatarMediaId TEXT");
                // Version 13 to 14. The DEFAULT 0 is what lets SQLite add a NOT NULL column, and
                // every existing profile starts at avatar version 0.
                database.execSQL("ALTER TABLE cached_profile ADD COLUMN avatarVersion INTEGER NOT NULL DEFAULT 0");
                return;
            case 5:
                // Version 14 to 15, with one row per conversation.
                database.execSQL("CREATE TABLE IF NOT EXISTS revision_compatibility (\n  conversationId TEXT NOT NULL PRIMARY KEY,\n  minimumRevisionFormatVersion INTEGER NOT NULL,\n  fetchedAt INTEGER NOT NULL\n)");
                return;
            case 6:
                // Version 15 to 16; existing notes get backgroundIsPaper 0.
                database.execSQL("ALTER TABLE cached_notes ADD COLUMN backgroundIsPaper INTEGER NOT NULL DEFAULT 0");
                database.execSQL("CREATE TABLE IF NOT EXISTS saved_stickers (id TEXT NOT NULL PRIMARY KEY, localPath TEXT, mediaId TEXT, width INTEGER NOT NULL, height INTEGER NOT NULL, createdAt INTEGER NOT NULL, deleted INTEGER NOT NULL, pending INTEGER NOT NULL)");
                return;
            case 7:
                // Version 16 to 17; the column is nullable, so old rows hold no streak.
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN streakJson TEXT");
                return;
            case 8:
                // Version 17 to 18. A comment is unique per note and comment id together, and
                // sequence, roomId and pendingId may be null.
                database.execSQL("CREATE TABLE IF NOT EXISTS `note_comments` (`noteId` TEXT NOT NULL, `commentId` TEXT NOT NULL, `authorUserId` TEXT NOT NULL, `authorDeviceId` TEXT NOT NULL, `body` TEXT NOT NULL, `clientCreatedAt` INTEGER NOT NULL, `state` TEXT NOT NULL, `sequence` INTEGER, `roomId` TEXT, `pendingId` TEXT, `receivedAt` INTEGER NOT NULL, PRIMARY KEY(`noteId`, `commentId`))");
                // Covers queries that filter by note and then by state.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_note_comments_noteId_state` ON `note_comments` (`noteId`, `state`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_note_comments_pendingId` ON `note_comments` (`pendingId`)");
                // One read time per note; the summary table likewise keeps one row per note.
                database.execSQL("CREATE TABLE IF NOT EXISTS `comment_read_state` (`noteId` TEXT NOT NULL, `readAt` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `note_comment_summaries` (`noteId` TEXT NOT NULL, `count` INTEGER NOT NULL, `latestCommentId` TEXT NOT NULL, `latestAuthorUserId` TEXT NOT NULL, `latestPreview` TEXT NOT NULL, `latestCreatedAt` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
                return;
            case 9:
                // Version 18 to 19, with one row per day.
                database.execSQL("CREATE TABLE IF NOT EXISTS `usage_days` (`day` TEXT NOT NULL, `counters` TEXT NOT NULL, `gauges` TEXT NOT NULL, `histograms` TEXT NOT NULL, PRIMARY KEY(`day`))");
                return;
            case 10:
                // Version 2 to 3 creates the core cache tables. IF NOT EXISTS leaves any table
                // already present unchanged, including its columns.
                database.execSQL("CREATE TABLE IF NOT EXISTS pending_revisions (\n  pendingId TEXT NOT NULL PRIMARY KEY,\n  noteId TEXT NOT NULL,\n  baseSequence INTEGER NOT NULL,\n  payload TEXT NOT NULL,\n  state TEXT NOT NULL,\n  attempts INTEGER NOT NULL,\n  lastFailure TEXT,\n  createdAt INTEGER NOT NULL,\n  updatedAt INTEGER NOT NULL\n)");
                database.execSQL("CREATE INDEX IF NOT EXISTS index_pending_revisions_noteId ON pending_revisions(noteId)");
                database.execSQL("CREATE INDEX IF NOT EXISTS index_pending_revisions_state ON pending_revisions(state)");
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_notes (\n  noteId TEXT NOT NULL PRIMARY KEY,\n  conversationId TEXT NOT NULL,\n  creatorUserId TEXT NOT NULL,\n  backgroundMediaId TEXT,\n  currentRevisionId TEXT,\n  currentSequence INTEGER NOT NULL,\n  createdAt INTEGER NOT NULL,\n  updatedAt INTEGER NOT NULL,\n  cachedAt INTEGER NOT NULL\n)");
                database.execSQL("CREATE INDEX IF NOT EXISTS index_cached_notes_conversationId ON cached_notes(conversationId)");
                database.execSQL("CREATE INDEX IF NOT EXISTS index_cached_notes_updatedAt ON cached_notes(updatedAt)");
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_revisions (\n  revisionId TEXT NOT NULL PRIMARY KEY,\n  noteId TEXT NOT NULL,\n  sequence INTEGER NOT NULL,\n  baseSequence INTEGER NOT NULL,\n  authorUserId TEXT NOT NULL,\n  authorDeviceId TEXT NOT NULL,\n  contentHash TEXT NOT NULL,\n  createdAt INTEGER NOT NULL,\n  cachedAt INTEGER NOT NULL\n)");
                database.execSQL("CREATE INDEX IF NOT EXISTS index_cached_revisions_noteId ON cached_revisions(noteId)");
                database.execSQL("CREATE INDEX IF NOT EXISTS index_cached_revisions_createdAt ON cached_revisions(createdAt)");
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_conversations (\n  conversationId TEXT NOT NULL PRIMARY KEY,\n  type TEXT NOT NULL,\n  createdAt INTEGER NOT NULL,\n  updatedAt INTEGER NOT NULL,\n  membersJson TEXT NOT NULL,\n  cachedAt INTEGER NOT NULL\n)");
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_profile (\n                          profileKey TEXT NOT NULL PRIMARY KEY,\n                          userId TEXT NOT NULL,\n                          displayName TEXT NOT NULL,\n                          deviceId TEXT NOT NULL,\n                          hasFcmToken INTEGER NOT NULL,\n                          cachedAt INTEGER NOT NULL\n                        )");
                return;
            case 11:
                // Version 3 to 4; nullable columns need no default, so existing revisions read
                // null.
                database.execSQL("ALTER TABLE pending_revisions ADD COLUMN liveSessionId TEXT");
                database.execSQL("ALTER TABLE cached_revisions ADD COLUMN liveSessionId TEXT");
                return;
            case 12:
                // Version 4 to 5; the table holds only note ids, each at most once.
                database.execSQL("CREATE TABLE IF NOT EXISTS hidden_notes (noteId TEXT NOT NULL PRIMARY KEY)");
                return;
            case 13:
                // Version 5 to 6; the column is nullable, so existing notes have no color.
                database.execSQL("ALTER TABLE cached_notes ADD COLUMN backgroundColor INTEGER");
                return;
            case 14:
                // Version 6 to 7; peerHasPartner defaults to 0.
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_relationships (\n  relationshipId TEXT NOT NULL PRIMARY KEY,\n  type TEXT NOT NULL,\n  createdAt INTEGER NOT NULL,\n  peerUserId TEXT NOT NULL,\n  peerDisplayName TEXT NOT NULL,\n  peerHasPartner INTEGER NOT NULL DEFAULT 0\n)");
                return;
            case 15:
                // Version 7 to 8; revokedAt and url may be null.
                database.execSQL("CREATE TABLE IF NOT EXISTS cached_invitations (\n  invitationId TEXT NOT NULL PRIMARY KEY,\n  relationshipType TEXT NOT NULL,\n  expiresAt INTEGER NOT NULL,\n  revokedAt INTEGER,\n  acceptanceCount INTEGER NOT NULL,\n  url TEXT\n)");
                return;
            case 16:
                // Version 8 to 9; like liveSessionId, roomId is added to both revision tables as
                // nullable.
                database.execSQL("ALTER TABLE pending_revisions ADD COLUMN roomId TEXT");
                database.execSQL("ALTER TABLE cached_revisions ADD COLUMN roomId TEXT");
                return;
            default:
                // Reached for classId 17 (version 9 to 10) and for any other unmatched id. name
                // and ownerUserId start null on existing rows.
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN name TEXT");
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN ownerUserId TEXT");
                // Existing conversations get membershipVersion 1 and inaccessible 0.
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN membershipVersion INTEGER NOT NULL DEFAULT 1");
                database.execSQL("ALTER TABLE cached_conversations ADD COLUMN inaccessible INTEGER NOT NULL DEFAULT 0");
                return;
        }
    }
}
