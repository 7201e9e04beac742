/*
 * Exposes Room's concrete database for the app's local store. Fourteen DAO implementations are
 * created lazily on first request, then reused, and each is bound to this instance. The same
 * nineteen table names appear twice, once for wiping all data and once for change tracking, so
 * adding or renaming a table means editing both lists. No auto-migrations or type converters are
 * declared, so those hooks return empty collections. Room calls the create and get overrides while
 * it builds and opens the database, and the DAO accessors serve application code afterwards.
 */
package app.pritanix.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.work.impl.WorkDatabaseOpenDelegate

import app.pritanix.data.local.dao.ConversationCacheDao_Impl
import app.pritanix.data.local.dao.DrawingDraftDao_Impl
import app.pritanix.data.local.dao.GroupCacheDao_Impl
import app.pritanix.data.local.dao.InvitationCacheDao_Impl
import app.pritanix.data.local.dao.NoteCacheDao_Impl
import app.pritanix.data.local.dao.NoteCommentDao_Impl
import app.pritanix.data.local.dao.PeerProfileCacheDao_Impl
import app.pritanix.data.local.dao.PendingRevisionDao_Impl
import app.pritanix.data.local.dao.ProfileCacheDao_Impl
import app.pritanix.data.local.dao.RelationshipCacheDao_Impl
import app.pritanix.data.local.dao.RevisionCompatibilityDao_Impl
import app.pritanix.data.local.dao.StickerLibraryDao_Impl
import app.pritanix.data.local.dao.SyncStateDao_Impl
import app.pritanix.data.local.dao.UsageDayDao_Impl

import kotlin.reflect.KClass

@Suppress("ktlint:standard:class-naming", "ktlint:standard:max-line-length", "ktlint:standard:property-naming")
class NibiDatabase_Impl : NibiDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still build a single DAO. The
   * same holds for every field below, and none allocates anything until its accessor runs.
   */
  private val _stickerLibraryDao by lazy { StickerLibraryDao_Impl(this) }

  private val _syncStateDao by lazy { SyncStateDao_Impl(this) }

  private val _drawingDraftDao by lazy { DrawingDraftDao_Impl(this) }

  private val _pendingRevisionDao by lazy { PendingRevisionDao_Impl(this) }

  private val _noteCacheDao by lazy { NoteCacheDao_Impl(this) }

  private val _conversationCacheDao by lazy { ConversationCacheDao_Impl(this) }

  private val _profileCacheDao by lazy { ProfileCacheDao_Impl(this) }

  private val _relationshipCacheDao by lazy { RelationshipCacheDao_Impl(this) }

  private val _invitationCacheDao by lazy { InvitationCacheDao_Impl(this) }

  private val _groupCacheDao by lazy { GroupCacheDao_Impl(this) }

  private val _peerProfileCacheDao by lazy { PeerProfileCacheDao_Impl(this) }

  private val _revisionCompatibilityDao by lazy { RevisionCompatibilityDao_Impl(this) }

  private val _noteCommentDao by lazy { NoteCommentDao_Impl(this) }

  private val _usageDayDao by lazy { UsageDayDao_Impl(this) }

  /**
   * Deletes rows from every listed table through Room's shared clearing routine, whose leading
   * true argument is its foreign-key flag. A table left out of this list keeps its rows after a
   * clear.
   */
  override fun clearAllTables() {
    super.performClear(true, "saved_stickers", "sync_state", "drawing_drafts", "pending_revisions", "cached_notes",
        "cached_revisions", "cached_conversations", "cached_profile", "hidden_notes", "cached_relationships",
        "cached_invitations", "cached_group_details", "cached_group_members", "cached_peer_profiles",
        "revision_compatibility", "note_comments", "comment_read_state", "note_comment_summaries", "usage_days")
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty, so no full-text shadow tables or views are mapped onto base tables,
    // and change tracking works on the plain table names alone.
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    // Observers are notified by the table names in this list, so a query over a table missing here
    // would not be re-run when that table changes. The list matches the one in clearAllTables.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "saved_stickers", "sync_state", "drawing_drafts",
        "pending_revisions", "cached_notes", "cached_revisions", "cached_conversations", "cached_profile",
        "hidden_notes", "cached_relationships", "cached_invitations", "cached_group_details", "cached_group_members",
        "cached_peer_profiles", "revision_compatibility", "note_comments", "comment_read_state",
        "note_comment_summaries", "usage_days")
  }

  override fun createOpenDelegate(): RoomOpenDelegate = WorkDatabaseOpenDelegate(this)

  /**
   * Returns a fresh empty list on each call, so no version upgrade is handled by generated
   * auto-migrations.
   */
  override fun createAutoMigrations(autoMigrationsSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> = mutableListOf()

  /**
   * Stays empty, which matches the empty migration list above: Room has no spec instances to
   * supply.
   */
  override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  /**
   * Every DAO maps to an empty list, meaning none of them needs type converters that Room must
   * instantiate. The map is rebuilt on each call.
   */
  override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val result = mutableMapOf<KClass<*>, List<KClass<*>>>()
    result.put(StickerLibraryDao_Impl::class, emptyList())
    result.put(SyncStateDao_Impl::class, emptyList())
    result.put(DrawingDraftDao_Impl::class, emptyList())
    result.put(PendingRevisionDao_Impl::class, emptyList())
    result.put(NoteCacheDao_Impl::class, emptyList())
    result.put(ConversationCacheDao_Impl::class, emptyList())
    result.put(ProfileCacheDao_Impl::class, emptyList())
    result.put(RelationshipCacheDao_Impl::class, emptyList())
    result.put(InvitationCacheDao_Impl::class, emptyList())
    result.put(GroupCacheDao_Impl::class, emptyList())
    result.put(PeerProfileCacheDao_Impl::class, emptyList())
    result.put(RevisionCompatibilityDao_Impl::class, emptyList())
    result.put(NoteCommentDao_Impl::class, emptyList())
    result.put(UsageDayDao_Impl::class, emptyList())
    return result
  }

  /**
   * Each accessor returns its lazily built field, so repeated calls hand back the same DAO object
   * for the life of this database instance.
   */
  public override fun stickerLibraryDao(): StickerLibraryDao_Impl = _stickerLibraryDao

  public override fun syncStateDao(): SyncStateDao_Impl = _syncStateDao

  public override fun drawingDraftDao(): DrawingDraftDao_Impl = _drawingDraftDao

  public override fun pendingRevisionDao(): PendingRevisionDao_Impl = _pendingRevisionDao

  public override fun noteCacheDao(): NoteCacheDao_Impl = _noteCacheDao

  public override fun conversationCacheDao(): ConversationCacheDao_Impl = _conversationCacheDao

  public override fun profileCacheDao(): ProfileCacheDao_Impl = _profileCacheDao

  public override fun relationshipCacheDao(): RelationshipCacheDao_Impl = _relationshipCacheDao

  public override fun invitationCacheDao(): InvitationCacheDao_Impl = _invitationCacheDao

  public override fun groupCacheDao(): GroupCacheDao_Impl = _groupCacheDao

  public override fun peerProfileCacheDao(): PeerProfileCacheDao_Impl = _peerProfileCacheDao

  public override fun revisionCompatibilityDao(): RevisionCompatibilityDao_Impl = _revisionCompatibilityDao

  public override fun noteCommentDao(): NoteCommentDao_Impl = _noteCommentDao

  public override fun usageDayDao(): UsageDayDao_Impl = _usageDayDao
}
