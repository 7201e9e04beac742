/*
 * Declares the Room database of nineteen entity tables at schema version 19 with its schema
 * exported. It exposes one DAO per area through abstract accessors that Room implements. It also
 * defines the migration chain from version 1 to 19. Each migration field pairs a from and to
 * version with a classId that picks the SQL NibiMigration runs, and the ids do not follow version
 * order.
 */
package app.pritanix.data.local;

/**
 * The on-device soft-state cache.
 */
@androidx.room.Database(entities = {app.pritanix.data.local.entity.PendingRevisionEntity.class, app.pritanix.data.local.entity.CachedNoteEntity.class, app.pritanix.data.local.entity.CachedRevisionEntity.class, app.pritanix.data.local.entity.CachedConversationEntity.class, app.pritanix.data.local.entity.HiddenNoteEntity.class, app.pritanix.data.local.entity.CachedRelationshipEntity.class, app.pritanix.data.local.entity.CachedInvitationEntity.class, app.pritanix.data.local.entity.SyncStateEntity.class, app.pritanix.data.local.entity.CachedProfileEntity.class, app.pritanix.data.local.entity.DrawingDraftEntity.class, app.pritanix.data.local.entity.RevisionCompatibilityEntity.class, app.pritanix.data.local.entity.SavedStickerEntity.class, app.pritanix.data.local.entity.NoteCommentEntity.class, app.pritanix.data.local.entity.CommentReadStateEntity.class, app.pritanix.data.local.entity.NoteCommentSummaryEntity.class, app.pritanix.data.local.entity.UsageDayEntity.class, app.pritanix.data.local.entity.CachedGroupDetailEntity.class, app.pritanix.data.local.entity.CachedGroupMemberEntity.class, app.pritanix.data.local.entity.CachedPeerProfileEntity.class}, version = 19, exportSchema = true)
public abstract class NibiDatabase extends androidx.room.RoomDatabase {
    
    // Room generates the concrete subclass; instances come from Room's builder, not from direct
    // construction.
    public NibiDatabase() {
        super();
    }
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.PendingRevisionDao pendingRevisionDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.NoteCacheDao noteCacheDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.ConversationCacheDao conversationCacheDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.RelationshipCacheDao relationshipCacheDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.InvitationCacheDao invitationCacheDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.SyncStateDao syncStateDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.ProfileCacheDao profileCacheDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.DrawingDraftDao drawingDraftDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.RevisionCompatibilityDao revisionCompatibilityDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.StickerLibraryDao stickerLibraryDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.NoteCommentDao noteCommentDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.UsageDayDao usageDayDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.GroupCacheDao groupCacheDao();
    
    @org.jetbrains.annotations.NotNull()
    public abstract app.pritanix.data.local.dao.PeerProfileCacheDao peerProfileCacheDao();
    
    // Version 1 to 2 runs case 0, which creates drawing_drafts.
    public static final app.pritanix.data.local.NibiMigration MIGRATION_1_2 = new NibiMigration(1, 2, (byte) 0);
    
    // Case 10 creates pending_revisions, cached_notes, cached_revisions, cached_conversations and
    // cached_profile with their indexes. IF NOT EXISTS leaves tables that are already present
    // untouched.
    public static final app.pritanix.data.local.NibiMigration MIGRATION_2_3 = new NibiMigration(2, 3, (byte) 10);
    
    // Case 11 adds a nullable liveSessionId to pending and cached revisions.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_3_4 = new NibiMigration(3, 4, (byte) 11);
    
    // Case 12 creates hidden_notes.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_4_5 = new NibiMigration(4, 5, (byte) 12);
    
    // Case 13 adds a nullable backgroundColor to cached_notes.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_5_6 = new NibiMigration(5, 6, (byte) 13);
    
    // Case 14 creates cached_relationships.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_6_7 = new NibiMigration(6, 7, (byte) 14);
    
    // Case 15 creates cached_invitations.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_7_8 = new NibiMigration(7, 8, (byte) 15);
    
    // Case 16 adds a nullable roomId to pending and cached revisions.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_8_9 = new NibiMigration(8, 9, (byte) 16);
    
    // Id 17 matches no case, so it takes the default branch, which adds the name, owner,
    // membershipVersion and inaccessible columns to cached_conversations. Any other unmatched id
    // would run that same SQL.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_9_10 = new NibiMigration(9, 10, (byte) 17);
    
    // Case 1 creates cached_group_details and cached_group_members.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_10_11 = new NibiMigration(10, 11, (byte) 1);
    
    // Case 2 drops a group-member index if present and creates cached_peer_profiles.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_11_12 = new NibiMigration(11, 12, (byte) 2);
    
    // Case 3 adds the latest note, revision and time columns to cached_conversations.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_12_13 = new NibiMigration(12, 13, (byte) 3);
    
    // Case 4 adds avatar columns to cached_profile; existing rows get avatarVersion 0.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_13_14 = new NibiMigration(13, 14, (byte) 4);
    
    // Case 5 creates revision_compatibility.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_14_15 = new NibiMigration(14, 15, (byte) 5);
    
    // Case 6 adds backgroundIsPaper with default 0 and creates saved_stickers.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_15_16 = new NibiMigration(15, 16, (byte) 6);
    
    // Case 7 adds streakJson to cached_conversations.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_16_17 = new NibiMigration(16, 17, (byte) 7);
    
    // Case 8 creates the comment, read-state and comment-summary tables, plus two indexes on
    // comments.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_17_18 = new NibiMigration(17, 18, (byte) 8);
    
    // Case 9 creates usage_days, the last step to version 19.
    @androidx.annotation.VisibleForTesting()
    public static final app.pritanix.data.local.NibiMigration MIGRATION_18_19 = new NibiMigration(18, 19, (byte) 9);
}
