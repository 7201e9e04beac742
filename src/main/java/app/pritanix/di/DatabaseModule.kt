/*
 * Opens the single Room database file nibi.db and hands out each DAO from it. The database is a
 * singleton, so every DAO comes from the same instance and shares its connections and invalidation
 * tracking, even though the DAOs are provided unscoped. Migrations starting from schema 1 are
 * registered so an installed database is upgraded in place rather than rebuilt.
 */
package app.pritanix.di

import android.content.Context
import androidx.room.Room
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.local.dao.ConversationCacheDao
import app.pritanix.data.local.dao.DrawingDraftDao
import app.pritanix.data.local.dao.GroupCacheDao
import app.pritanix.data.local.dao.InvitationCacheDao
import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.dao.PeerProfileCacheDao
import app.pritanix.data.local.dao.PendingRevisionDao
import app.pritanix.data.local.dao.ProfileCacheDao
import app.pritanix.data.local.dao.RelationshipCacheDao
import app.pritanix.data.local.dao.RevisionCompatibilityDao
import app.pritanix.data.local.dao.StickerLibraryDao
import app.pritanix.data.local.dao.SyncStateDao
import app.pritanix.data.local.dao.UsageDayDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The Room database, upgraded step by step through its migrations, and its DAOs. */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Room chains the registered steps, so a version 4 database runs 4→5, 5→6 and each later step
     * in turn. No destructive fallback is set, so a gap in the chain makes opening fail rather
     * than clear the data. Changing the file name would open a fresh, empty database and leave the
     * old data behind.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): NibiDatabase =
        Room.databaseBuilder(context, NibiDatabase::class.java, "nibi.db")
            .addMigrations(
                NibiDatabase.MIGRATION_1_2, NibiDatabase.MIGRATION_2_3, NibiDatabase.MIGRATION_3_4,
                NibiDatabase.MIGRATION_4_5, NibiDatabase.MIGRATION_5_6, NibiDatabase.MIGRATION_6_7,
                NibiDatabase.MIGRATION_7_8, NibiDatabase.MIGRATION_8_9, NibiDatabase.MIGRATION_9_10,
                NibiDatabase.MIGRATION_10_11, NibiDatabase.MIGRATION_11_12, NibiDatabase.MIGRATION_12_13,
                NibiDatabase.MIGRATION_13_14, NibiDatabase.MIGRATION_14_15, NibiDatabase.MIGRATION_15_16,
                NibiDatabase.MIGRATION_16_17, NibiDatabase.MIGRATION_17_18, NibiDatabase.MIGRATION_18_19,
            )
            .build()

    /**
     * These DAOs are unscoped, so each injection calls the accessor again on the one singleton
     * database.
     */
    @Provides fun pendingRevisionDao(db: NibiDatabase): PendingRevisionDao = db.pendingRevisionDao()
    @Provides fun noteCacheDao(db: NibiDatabase): NoteCacheDao = db.noteCacheDao()
    @Provides fun conversationCacheDao(db: NibiDatabase): ConversationCacheDao = db.conversationCacheDao()
    @Provides fun relationshipCacheDao(db: NibiDatabase): RelationshipCacheDao = db.relationshipCacheDao()
    @Provides fun invitationCacheDao(db: NibiDatabase): InvitationCacheDao = db.invitationCacheDao()
    @Provides fun syncStateDao(db: NibiDatabase): SyncStateDao = db.syncStateDao()
    @Provides fun profileCacheDao(db: NibiDatabase): ProfileCacheDao = db.profileCacheDao()
    @Provides fun drawingDraftDao(db: NibiDatabase): DrawingDraftDao = db.drawingDraftDao()
    @Provides fun revisionCompatibilityDao(db: NibiDatabase): RevisionCompatibilityDao = db.revisionCompatibilityDao()
    @Provides fun stickerLibraryDao(db: NibiDatabase): StickerLibraryDao = db.stickerLibraryDao()
    @Provides fun noteCommentDao(db: NibiDatabase): NoteCommentDao = db.noteCommentDao()
    @Provides fun usageDayDao(db: NibiDatabase): UsageDayDao = db.usageDayDao()
    @Provides fun groupCacheDao(db: NibiDatabase): GroupCacheDao = db.groupCacheDao()
    @Provides fun peerProfileCacheDao(db: NibiDatabase): PeerProfileCacheDao = db.peerProfileCacheDao()
}
