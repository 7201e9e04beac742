package app.pritanix.feature.live

import android.app.Application
import android.content.Context
import android.util.Base64
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.analytics.UsageStore
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.identity.DeviceKeyStore
import app.pritanix.data.identity.KeystorePeerSigner
import app.pritanix.data.live.AndroidNetworkChanges
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.note.LiveNotesImpl
import app.pritanix.data.note.LiveNotesStore
import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateLiveSessionRequestDto
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.live.RoomEvent
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.SignalType
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.data.revision.PointDto
import app.pritanix.feature.live.wire.StrokeBeginDto
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Live co-drawing (job 36) between two devices through the controller, the replacement server and the WebRTC stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveSessionTest {
    private val backend = LocalBackend().start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val database = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).allowMainThreadQueries().build()
    private val controllers = mutableListOf<LiveSessionController>()

    @After fun stop() {
        controllers.forEach { it.stop() }
        database.close()
        backend.shutdown()
    }

    /** An account with one device enrolled under this process's identity key, and the client that device uses. */
    /** One enrolled device: its user, its id, and the authenticated client it talks to the server with. */
    private class Device(val userId: String, val deviceId: String, val client: OkHttpClient, val api: ControlPlaneApi)

    private fun device(email: String): Device = runBlocking {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(email, "secret1")
        backend.verifyEmail(email)
        val keys = DeviceKeyStore().apply { ensureIdentityKey() }
        val publicKey = Base64.encodeToString(keys.keyStore.getCertificate("nibi_device_identity").publicKey.encoded, Base64.NO_WRAP)
        val token = synchronized(backend.state) { backend.state.mintToken(backend.state.accounts.values.first { it.email == email }) }
        var deviceId: String? = null
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder().header("Authorization", "Bearer $token")
            deviceId?.let { request.header("X-Device-Id", it) }
            chain.proceed(request.build())
        }.build()
        val api = Retrofit.Builder().baseUrl(backend.url).client(client)
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build().create(ControlPlaneApi::class.java)
        val enrolled = api.enrollInstallation("Bearer $token", EnrollmentRequestDto(email, publicKey, displayName = email))
        deviceId = enrolled.deviceId
        Device(enrolled.userId, enrolled.deviceId, client, api)
    }

    private fun controller(device: Device): LiveSessionController {
        val api = device.api
        val environment = AppEnvironment(AppEnvironmentId.LOCAL, null)
        val unused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IdentityRepository::class.java)) { _, method, _ ->
            error("not used here: ${method.name}")
        } as IdentityRepository
        return LiveSessionController(
            context,
            LiveSignalingRepositoryImpl(api, Dispatchers.IO, LiveRoomSockets(device.client, Json { ignoreUnknownKeys = true }, environment)),
            KeystorePeerSigner(DeviceKeyStore(), Dispatchers.IO),
            InMemorySignalNudgeBus(),
            AndroidNetworkChanges(context),
            StickerRepositoryImpl(LocalStickerStore(context), Dispatchers.IO),
            LiveInviteRepositoryImpl(api, Dispatchers.IO),
            InMemoryLiveInviteAnswerBus(),
            ProcessAppForeground(),
            unused,
            LiveNotesImpl(api, LiveNotesStore()),
            UsageRecorderImpl(UsageStore(database.usageDayDao()), CoroutineScope(Dispatchers.IO)),
        ).also { controllers += it }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test fun aStrokeDrawnOnOneDeviceAppearsOnTheOtherOnceBothAreProven() {
        val annDevice = device("ann@x.org")
        val bobDevice = device("bob@x.org")
        val conversationId = synchronized(backend.state) { backend.state.ensureDirect(annDevice.userId, bobDevice.userId).first.id }
        val ann = controller(annDevice)
        val bob = controller(bobDevice)

        ann.start(conversationId, null, null, annDevice.deviceId, false, annDevice.userId)
        waitFor("ann's session") { ann.diagnostics.value.sessionId != null }
        bob.start(conversationId, null, ann.diagnostics.value.sessionId, bobDevice.deviceId, false, bobDevice.userId)
        waitFor("both peers proven") { ann.diagnostics.value.peerAuthenticated && bob.diagnostics.value.peerAuthenticated }
        assertEquals(ConnectionState.CONNECTED, bob.diagnostics.value.state)

        val stroke = StrokeBeginDto(strokeId = "s1", tool = 0, colorArgb = 0xFF112233.toInt(), width = 4f, points = listOf(PointDto(0.25f, 0.5f)))
        assertTrue(ann.send(LiveProtocol.encode(EnvelopeDto(senderUserId = annDevice.userId, senderDeviceId = annDevice.deviceId, strokeBegin = stroke))))
        waitFor("the stroke on bob's canvas") { bob.remoteStrokes.value.inProgress.isNotEmpty() }
        val drawn = bob.remoteStrokes.value.inProgress.single()
        assertEquals(Tool.BRUSH, drawn.tool)
        assertEquals(annDevice.deviceId, drawn.authorDeviceId)
    }

    @Test fun aFrameSentOverOneDevicesRoomSocketReachesTheOther() = runBlocking<Unit> {
        val annDevice = device("ann@x.org")
        val bobDevice = device("bob@x.org")
        val conversationId = synchronized(backend.state) { backend.state.ensureDirect(annDevice.userId, bobDevice.userId).first.id }
        val sessionId = annDevice.api.openLiveSession(conversationId, CreateLiveSessionRequestDto()).sessionId
        bobDevice.api.joinLiveSession(sessionId)
        val json = Json { ignoreUnknownKeys = true }
        val annRooms = LiveRoomSockets(annDevice.client, json, AppEnvironment(AppEnvironmentId.LOCAL, null))
        val bobRooms = LiveRoomSockets(bobDevice.client, json, AppEnvironment(AppEnvironmentId.LOCAL, null))
        val annEvents = Channel<RoomEvent>(Channel.UNLIMITED)
        val bobEvents = Channel<RoomEvent>(Channel.UNLIMITED)
        val jobs = listOf(annRooms to annEvents, bobRooms to bobEvents).map { (rooms, events) ->
            launch(Dispatchers.IO) { rooms.connect(sessionId).collect { events.send(it) } }
        }
        withTimeout(15_000) {
            annEvents.receive() as RoomEvent.Present
            bobEvents.receive() as RoomEvent.Present
            val frame = LiveRoomSockets.OutgoingFrame(bobDevice.deviceId, SignalType.OFFER.name, "sdp")
            assertTrue(annRooms.open.getValue(sessionId).send(json.encodeToString(LiveRoomSockets.OutgoingFrame.serializer(), frame)))
            var signal: Signal? = null
            while (signal == null) signal = (bobEvents.receive() as? RoomEvent.Received)?.signal
            assertEquals(listOf(annDevice.deviceId, "sdp"), listOf(signal.fromDeviceId, signal.payload))
            assertEquals(SignalType.OFFER, signal.type)
        }
        jobs.forEach { it.cancel() }
    }
}
