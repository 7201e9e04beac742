package app.pritanix.feature.live

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.analytics.UsageStore
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.identity.DeviceKeyStore
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.KeystorePeerSigner
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.VerificationEmailSender
import app.pritanix.data.live.AndroidNetworkChanges
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.note.LiveNotesImpl
import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.remote.FirebaseAuthInterceptor
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.feature.conversations.Repositories
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 37: the live diagnostic screen's model opens a session with the chosen chat on the replacement server, and stops it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveDiagnosticViewModelTest {
    private val backend = LocalBackend().start()
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun connectsWithTheFirstChatAndStops() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val bob = Account(backend, "bob@x.org")
        val (api, store) = signedIn(context, backend, "ann@x.org")
        session = store
        val repos = Repositories(context, api, store)
        val chat = runBlocking {
            repos.cacheProfile()
            repos.invitations.accept(bob.friendInvitation())
            (repos.conversations.ensureDirect(bob.userId) as AppResult.Success).value.conversationId.also { repos.conversations.conversations() }
        }
        val environment = AppEnvironment(AppEnvironmentId.LOCAL, null)
        val accounts = FirebaseAccounts(FirebaseAuth.getInstance(), VerificationEmailSender(environment))
        val client = OkHttpClient.Builder().addInterceptor(FirebaseAuthInterceptor(accounts, store, environment)).build()
        val controller = LiveSessionController(
            context,
            LiveSignalingRepositoryImpl(api, Dispatchers.IO, LiveRoomSockets(client, Json { ignoreUnknownKeys = true }, environment)),
            KeystorePeerSigner(DeviceKeyStore(), Dispatchers.IO), InMemorySignalNudgeBus(), AndroidNetworkChanges(context),
            StickerRepositoryImpl(LocalStickerStore(context), Dispatchers.IO), LiveInviteRepositoryImpl(api, Dispatchers.IO),
            InMemoryLiveInviteAnswerBus(), ProcessAppForeground(), repos.identity, LiveNotesImpl(api, repos.liveNotesStore),
            UsageRecorderImpl(UsageStore(repos.db.usageDayDao()), GlobalScope),
        )
        val model = LiveDiagnosticViewModel(repos.identity, repos.conversations, controller)
        val watching = CoroutineScope(Dispatchers.Unconfined).launch { model.uiState.collect {} }

        settle { model.uiState.value.selected?.conversationId == chat && model.uiState.value.profile != null }
        model.connect(join = false)
        settle { model.uiState.value.diagnostics.sessionId != null }
        val opened = synchronized(backend.state) { backend.state.liveSessions.getValue(model.uiState.value.diagnostics.sessionId!!) }
        assertEquals(chat, opened.conversationId)
        model.stop()
        settle { model.uiState.value.diagnostics.state == ConnectionState.IDLE }
        watching.cancel()
        controller.sessionScope.cancel()
    }
}
