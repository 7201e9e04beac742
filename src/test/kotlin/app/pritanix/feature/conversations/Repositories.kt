/*
 * Builds the data layer that the conversation screens' view models take, for one account, over the
 * given API and session store. It uses an in-memory Room database and cache directories under the
 * context's cache dir. Kotlin initialises the properties in declaration order, so each repository
 * is built after the DAOs, stores and helpers it takes. Many repositories share one database, one
 * muted store, one removal helper and a do-nothing widget scheduler. homeModel and
 * conversationModel build a new view model from these shared pieces on every call.
 */
package app.pritanix.feature.conversations

import android.content.Context
import androidx.room.Room
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.identity.AccountSessionStore
import app.pritanix.data.identity.CredentialStore
import app.pritanix.data.identity.DeviceKeyStore
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.LocalDataWiper
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.StoredLegacyCredentials
import app.pritanix.data.identity.VerificationEmailSender
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.media.MediaCache
import app.pritanix.data.media.MediaTransfer
import app.pritanix.data.note.LiveNotesStore
import app.pritanix.data.outbox.WorkManagerOutboxScheduler
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.data.preferences.MutedConversationsStore
import app.pritanix.data.preferences.SavedColoursStore
import app.pritanix.data.preferences.SavedToolsStore
import app.pritanix.data.push.FirebasePushTokenReset
import app.pritanix.data.push.WorkManagerPushTokenScheduler
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.repository.ConversationRepositoryImpl
import app.pritanix.data.repository.DraftPreviewRepositoryImpl
import app.pritanix.data.repository.FriendRepositoryImpl
import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.LocalConversationRemoval
import app.pritanix.data.repository.MediaRepositoryImpl
import app.pritanix.data.repository.PartnerRepositoryImpl
import app.pritanix.data.local.entity.CachedProfileEntity
import app.pritanix.domain.error.AppResult
import app.pritanix.data.repository.HealthRepositoryImpl
import app.pritanix.data.repository.LocalStorageRepositoryImpl
import app.pritanix.data.repository.AttentionRepositoryImpl
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.analytics.UsageStore
import kotlinx.coroutines.GlobalScope
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.data.repository.DrawingDraftRepositoryImpl
import app.pritanix.data.repository.NewNotePosterImpl
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.data.preferences.FeedbackPreferencesStore
import app.pritanix.data.push.InMemoryNoteUpdateBus
import app.pritanix.data.note.InMemoryNoteListFreshness
import app.pritanix.data.note.LiveNotesImpl
import app.pritanix.core.feedback.AndroidFeedback
import app.pritanix.data.repository.PhotoRepositoryImpl
import app.pritanix.data.photo.LocalPhotoStore
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.widget.WidgetChange
import app.pritanix.domain.widget.WidgetRefreshScheduler
import app.pritanix.stubs.firebase.LocalMessaging
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

/** The repositories the conversation screens' view models take, wired as the app's graph wires them, on [api]. */
internal class Repositories(val context: Context, val api: ControlPlaneApi, val session: SessionStore) {
    /**
     * The IO dispatcher, handed to every repository that takes one.
     */
    val io = Dispatchers.IO
    /**
     * Main-thread queries are allowed so that tests can call DAOs directly, for example
     * cacheProfile under runBlocking. The data is kept only in this instance's database.
     */
    val db: NibiDatabase = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).allowMainThreadQueries().build()
    /**
     * Every method does nothing, so the repositories that ask for widget refreshes run without any
     * widgets.
     */
    val widgets = object : WidgetRefreshScheduler {
        override fun refresh(conversationId: String) = Unit
        override fun enqueue(conversationId: String?, change: WidgetChange?) = Unit
        override suspend fun refreshNowFor(conversationId: String?, change: WidgetChange?) = Unit
        override suspend fun showLocal(conversationId: String?, change: WidgetChange?) = Unit
        override suspend fun forget(conversationId: String?) = Unit
    }
    /**
     * The test WorkManager must be initialised before getInstance, which then returns it. Every
     * scheduler below is built on this one instance.
     */
    private val workManager: WorkManager = WorkManagerTestInitHelper.initializeTestWorkManager(context).let { WorkManager.getInstance(context) }
    val muted = MutedConversationsStore(context)
    val preferences = AppPreferences(context)
    /**
     * Media lives in its own cache directory, separate from the previews and notes caches below.
     */
    val media = MediaRepositoryImpl(api, MediaTransfer(OkHttpClient()), MediaCache(File(context.cacheDir, "media")), io)
    val previews = DraftPreviewRepositoryImpl(
        RevisionRenderer(), MediaCache(File(context.cacheDir, "previews")), LocalStickerStore(context), db.noteCacheDao(),
        widgets, db.pendingRevisionDao(), null,
    )
    /**
     * Conversations, invitations and groups all take this one removal helper, so each of them
     * clears the same local tables, previews, muted entries and widgets.
     */
    val removal = LocalConversationRemoval(
        db.conversationCacheDao(), db.noteCacheDao(), db.relationshipCacheDao(), db.drawingDraftDao(), db.pendingRevisionDao(),
        previews, muted, widgets, io, db.noteCommentDao(),
    )
    /**
     * LocalMessaging.install runs inside let before FirebaseMessaging.getInstance, so the instance
     * handed to the token reset comes from the local install.
     */
    val identity = IdentityRepositoryImpl(
        api, DeviceKeyStore(), session, StoredLegacyCredentials(CredentialStore(context), AccountSessionStore(context)),
        db.profileCacheDao(), db.peerProfileCacheDao(),
        LocalDataWiper(context, db, preferences, SavedColoursStore(context), HomeLayoutStore(context), muted, widgets, io, SavedToolsStore(context)),
        preferences, FirebaseAccounts(FirebaseAuth.getInstance(), VerificationEmailSender(AppEnvironment(AppEnvironmentId.LOCAL, null))),
        FirebasePushTokenReset(WorkManagerPushTokenScheduler(workManager), LocalMessaging.install(context).let { FirebaseMessaging.getInstance() }),
        WorkManagerOutboxScheduler(workManager), io,
    )
    /**
     * This repository gets its own new LiveNotesStore, not the liveNotesStore property declared
     * below.
     */
    val conversations = ConversationRepositoryImpl(
        api, db.conversationCacheDao(), db.noteCacheDao(), db.relationshipCacheDao(), removal, io, LiveNotesStore(), db.noteCommentDao(), widgets,
    )
    val invitations = InvitationRepositoryImpl(
        api, db.conversationCacheDao(), db.noteCacheDao(), db.relationshipCacheDao(), db.invitationCacheDao(), db.syncStateDao(), removal, io,
    )
    val groups = GroupRepositoryImpl(api, db.groupCacheDao(), db.conversationCacheDao(), removal, io)
    val friends = FriendRepositoryImpl(api, io)
    val partners = PartnerRepositoryImpl(api, io)
    val photos = PhotoRepositoryImpl(LocalPhotoStore(context), io)
    /**
     * Shared by the note repository, by the LiveNotesImpl of both view models and by any
     * LiveNotesImpl a test builds on it.
     */
    val liveNotesStore = LiveNotesStore()
    /**
     * Notes cache into the "notes" directory, which ConversationViewModelTest deletes to force a
     * fetch.
     */
    val notes = NoteRepositoryImpl(
        api, media, MediaTransfer(OkHttpClient()), MediaCache(File(context.cacheDir, "notes")), db.noteCacheDao(), db.pendingRevisionDao(),
        StickerRepositoryImpl(LocalStickerStore(context), io), RevisionRenderer(), io, liveNotesStore, db.noteCommentDao(), GpuCanvasStore(),
    )
    /**
     * The outbox and the comment repository each take a new WorkManagerOutboxScheduler over the
     * same test WorkManager.
     */
    val outbox = OutboxRepositoryImpl(db.pendingRevisionDao(), WorkManagerOutboxScheduler(workManager), io, db, db.noteCommentDao())
    val drafts = DrawingDraftRepositoryImpl(db.drawingDraftDao(), io)
    /**
     * Posting a new note combines notes, outbox, drafts, previews, photos and media, so it must
     * come after all of them.
     */
    val newNotes = NewNotePosterImpl(notes, outbox, drafts, previews, photos, media)
    val comments = CommentRepositoryImpl(db.noteCommentDao(), api, WorkManagerOutboxScheduler(workManager), db, io)
    val feedback = AndroidFeedback(context, FeedbackPreferencesStore(preferences))

    /** Leaves the signed-in profile cached, as enrolling through the app does. */
    suspend fun cacheProfile() = (identity.profile() as AppResult.Success).value.let {
        db.profileCacheDao().upsert(CachedProfileEntity("self", it.userId, it.displayName, it.deviceId, false, 0L, null, 0))
    }

    /**
     * Each call builds new health, storage, attention, home layout and usage pieces, with usage
     * recorded on GlobalScope. These sit around the shared repositories.
     */
    fun homeModel() = HomeViewModel(
        HealthRepositoryImpl(api, AppEnvironment(AppEnvironmentId.LOCAL, null), io), LocalStorageRepositoryImpl(db.syncStateDao(), io),
        conversations, groups, friends, partners, AttentionRepositoryImpl(preferences), invitations, notes, drafts, HomeLayoutStore(context),
        LiveNotesImpl(api, liveNotesStore), comments, identity, UsageRecorderImpl(UsageStore(db.usageDayDao()), GlobalScope), context,
        feedback, newNotes, previews,
    )

    /**
     * Each call builds a new note update bus and list freshness, so two models from one instance
     * never share them.
     */
    fun conversationModel() = ConversationViewModel(
        notes, identity, InMemoryNoteUpdateBus(), InMemoryNoteListFreshness(), widgets, conversations, outbox, drafts, previews, photos,
        newNotes, media, LiveNotesImpl(api, liveNotesStore), groups, comments, feedback,
    )
}
