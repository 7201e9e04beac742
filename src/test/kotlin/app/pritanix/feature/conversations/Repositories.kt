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
    val io = Dispatchers.IO
    val db: NibiDatabase = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).allowMainThreadQueries().build()
    private val widgets = object : WidgetRefreshScheduler {
        override fun refresh(conversationId: String) = Unit
        override fun enqueue(conversationId: String?, change: WidgetChange?) = Unit
        override suspend fun refreshNowFor(conversationId: String?, change: WidgetChange?) = Unit
        override suspend fun showLocal(conversationId: String?, change: WidgetChange?) = Unit
        override suspend fun forget(conversationId: String?) = Unit
    }
    private val workManager: WorkManager = WorkManagerTestInitHelper.initializeTestWorkManager(context).let { WorkManager.getInstance(context) }
    val muted = MutedConversationsStore(context)
    val preferences = AppPreferences(context)
    val media = MediaRepositoryImpl(api, MediaTransfer(OkHttpClient()), MediaCache(File(context.cacheDir, "media")), io)
    val previews = DraftPreviewRepositoryImpl(
        RevisionRenderer(), MediaCache(File(context.cacheDir, "previews")), LocalStickerStore(context), db.noteCacheDao(),
        widgets, db.pendingRevisionDao(), null,
    )
    val removal = LocalConversationRemoval(
        db.conversationCacheDao(), db.noteCacheDao(), db.relationshipCacheDao(), db.drawingDraftDao(), db.pendingRevisionDao(),
        previews, muted, widgets, io, db.noteCommentDao(),
    )
    val identity = IdentityRepositoryImpl(
        api, DeviceKeyStore(), session, StoredLegacyCredentials(CredentialStore(context), AccountSessionStore(context)),
        db.profileCacheDao(), db.peerProfileCacheDao(),
        LocalDataWiper(context, db, preferences, SavedColoursStore(context), HomeLayoutStore(context), muted, widgets, io, SavedToolsStore(context)),
        preferences, FirebaseAccounts(FirebaseAuth.getInstance(), VerificationEmailSender(AppEnvironment(AppEnvironmentId.LOCAL, null))),
        FirebasePushTokenReset(WorkManagerPushTokenScheduler(workManager), LocalMessaging.install(context).let { FirebaseMessaging.getInstance() }),
        WorkManagerOutboxScheduler(workManager), io,
    )
    val conversations = ConversationRepositoryImpl(
        api, db.conversationCacheDao(), db.noteCacheDao(), db.relationshipCacheDao(), removal, io, LiveNotesStore(), db.noteCommentDao(), widgets,
    )
    val invitations = InvitationRepositoryImpl(
        api, db.conversationCacheDao(), db.noteCacheDao(), db.relationshipCacheDao(), db.invitationCacheDao(), db.syncStateDao(), removal, io,
    )
    val groups = GroupRepositoryImpl(api, db.groupCacheDao(), db.conversationCacheDao(), removal, io)
    val friends = FriendRepositoryImpl(api, io)
}
