/*
 * Runs live co-drawing between two enrolled devices against a LocalBackend and an in-memory Room
 * database, both created fresh for each test instance. device() signs a user up through
 * FirebaseAuth, verifies the email on the backend and enrols that device's identity key;
 * controller() then builds a LiveSessionController over the device's authenticated client with
 * real repositories and in-memory buses. Every controller is recorded, so stop() can end it after
 * the test. Tests wait by polling controller state through waitFor, while the last test works one
 * level lower, on the raw room sockets alone.
 */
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
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.identity.DeviceKeyStore
import app.pritanix.data.identity.KeystorePeerSigner
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.live.AndroidNetworkChanges
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.note.LiveNotesImpl
import app.pritanix.data.note.LiveNotesStore
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateLiveSessionRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.DrawingIdeasRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.comment.CommentState
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.PlacedShape
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.live.RoomEvent
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.SignalType
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.conversations.Repositories
import app.pritanix.feature.live.wire.StyleEditDto
import app.pritanix.settings.settle
import app.pritanix.stubs.api
import app.pritanix.stubs.backend.LocalBackend
import app.pritanix.stubs.deviceClient
import com.google.firebase.auth.FirebaseAuth
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Live co-drawing between two devices through the controller, the replacement server and the WebRTC stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveSessionTest {
    /**
     * JUnit 4 creates a new class instance for each test method, so each test gets its own
     * backend, database and controller list.
     */
    private val backend = LocalBackend().start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Room otherwise refuses queries on the main thread; this lets the usage store touch the
     * database from whatever thread the test or a controller uses.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).allowMainThreadQueries().build()
    /**
     * Filled only by controller(), so stop() ends every session opened in a test, even one that
     * failed midway.
     */
    private val controllers = mutableListOf<LiveSessionController>()

    /**
     * Controllers are stopped first, while the backend they talk to is still running; only then
     * are the database closed and the backend shut down.
     */
    @After fun stop() {
        controllers.forEach { it.stop() }
        database.close()
        backend.shutdown()
    }

    /** One enrolled device: its user, its id, and the authenticated client it talks to the server with. */
    private class Device(val userId: String, val deviceId: String, val client: OkHttpClient, val api: ControlPlaneApi)

    /**
     * Enrolment is a chain of steps: create the account, mark its email verified on the backend,
     * fetch a forced-fresh ID token, then enrol with the public key of this process's device
     * identity key.
     */
    private fun device(email: String): Device = runBlocking {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        backend.verifyEmail(email)
        val token = FirebaseAuth.getInstance().currentUser!!.getIdToken(true).result.token!!
        // Peers prove themselves with this device's identity key, so it is the key enrolled.
        val keys = DeviceKeyStore().apply { ensureIdentityKey() }
        /**
         * NO_WRAP keeps the Base64 text on one line, with no line breaks inside the value sent in
         * the enrolment body.
         */
        val publicKey = Base64.encodeToString(keys.keyStore.getCertificate("nibi_device_identity").publicKey.encoded, Base64.NO_WRAP)
        /**
         * The first client carries no device id, because the id only exists once this call
         * returns; the client on the next line carries it for every later request.
         */
        val enrolled = api(backend, deviceClient(token, null)).enrollInstallation("Bearer $token", EnrollmentRequestDto(email, publicKey, displayName = email))
        val client = deviceClient(token, enrolled.deviceId)
        Device(enrolled.userId, enrolled.deviceId, client, api(backend, client))
    }

    /**
     * Each call gives a controller its own signalling repository and room sockets over the
     * device's client, its own buses and stores, and a usage recorder on the test's shared
     * database.
     */
    private fun controller(device: Device): LiveSessionController {
        val api = device.api
        val environment = AppEnvironment(AppEnvironmentId.LOCAL, null)
        // A dynamic proxy satisfies the constructor's IdentityRepository parameter; any method
        // called on it throws with the method's name, so such a call fails the test at once.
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

    /**
     * Checks done up to 1500 times with 10 ms sleeps in between, so the wait lasts about 15 s plus
     * the time done itself takes, then fails with an AssertionError naming what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Ann and Bob, each with a device, in their direct chat with one note of Ann's. */
    private data class OnANote(val ann: Device, val bob: Device, val conversationId: String, val noteId: String)

    /**
     * The direct conversation is made in the backend's state under its lock instead of through the
     * API; ensureDirect returns a pair whose first element is the conversation. Ann then creates
     * the note through her own API.
     */
    private fun onANote(): OnANote {
        val ann = device("ann@x.org")
        val bob = device("bob@x.org")
        val conversationId = synchronized(backend.state) { backend.state.ensureDirect(ann.userId, bob.userId).first.id }
        return OnANote(ann, bob, conversationId, runBlocking { ann.api.createNote(conversationId, CreateNoteRequestDto()).noteId })
    }

    /** Two peers co-drawing on one note, one of them from its canvas. */
    @Test fun marksStylesAndCommentsReachThePeerWhoKeepsThemWhenTheDrawerLeavesAndRejoins() {
        val (annDevice, bobDevice, conversationId, noteId) = onANote()
        val ann = controller(annDevice)
        val bob = controller(bobDevice)
        // Both have the note in front, so the session's room is joined.
        ann._viewingNote.value = noteId
        bob._viewingNote.value = noteId
        ann.start(conversationId, noteId, null, annDevice.deviceId, false, annDevice.userId)
        // Ann passes a null session id and reads the session the start produced from her
        // diagnostics; Bob passes that id, so both are in one session.
        waitFor("ann's session") { ann.diagnostics.value.sessionId != null }
        val sessionId = ann.diagnostics.value.sessionId
        bob.start(conversationId, noteId, sessionId, bobDevice.deviceId, false, bobDevice.userId)
        waitFor("both peers proven") { ann.diagnostics.value.peerAuthenticated && bob.diagnostics.value.peerAuthenticated }
        // The adapters are the canvas-facing side of each controller: Ann sends fill, sticker and
        // comment through hers, and Bob's reports comment peers and incoming comments.
        val annLive = LiveCanvasSessionAdapter(ann, ann.stickers)
        val bobLive = LiveCanvasSessionAdapter(bob, bob.stickers)

        // Ann draws a stroke on her canvas of the note; the rest goes through the canvas's live hooks directly.
        val repos = Repositories(context, annDevice.api, SessionStore(context)).apply { runBlocking { cacheProfile() } }
        fun canvasOn(controller: LiveSessionController) = CanvasViewModel(
            repos.notes, repos.outbox, repos.drafts, repos.newNotes, repos.identity, repos.conversations, repos.comments, repos.feedback,
            UsageRecorderImpl(UsageStore(repos.db.usageDayDao()), GlobalScope), EntitlementRepositoryImpl(annDevice.api, AppPreferences(context), repos.io), controller,
        ).apply { drawingIdeas = DrawingIdeasRepositoryImpl(context, annDevice.api, repos.io); invitations = repos.invitations }
        val canvas = canvasOn(ann)
        canvas.load(noteId, null, noteId, conversationId)
        settle { canvas.uiState.value.loaded }
        canvas.beginStroke(NormalizedPoint(0.2f, 0.2f))
        canvas.extendStroke(NormalizedPoint(0.4f, 0.3f))
        canvas.endStroke()
        // The finished stroke stays in the draft's pending list; single() also asserts that
        // exactly one is there, and its id is what the restyles below target.
        val strokeId = canvas.uiState.value.draft.pending.single().strokeId
        val ink = 0xFF112233.toInt()
        // An 8 by 8 fill whose byte array is eight bytes, each -1; the same ink value is reused
        // for the sticker's shape and both restyles.
        annLive.fill(RegionFill("f1", annDevice.userId, annDevice.deviceId, 8, 8, 1, ink, ByteArray(8) { -1 }))
        annLive.sticker(Sticker("k1", annDevice.userId, annDevice.deviceId, "", NormalizedPoint(0.5f, 0.5f), 0.2f, aspectRatio = 1f,
            shape = PlacedShape(ShapeKind.ELLIPSE, ink, 0.01f, 0f)))
        // sendToV3 builds the outgoing frame through the given copy, here carrying only the style
        // edit, and reports whether it was sent.
        assertTrue(ann.sendToV3 { it.copy(styleEdit = StyleEditDto("e1", annDevice.userId, annDevice.deviceId, strokeId, ink)) })
        // Four marks: the stroke, the fill, the sticker and the restyle, one of each, as the
        // filterIsInstance checks below confirm.
        waitFor("four marks on bob's canvas") { bob.remoteStrokes.value.completedMarks.size == 4 }
        val marks = bob.remoteStrokes.value.completedMarks
        val stroke = marks.filterIsInstance<Mark.Ink>().single().stroke
        // Two points: the one from beginStroke and the one from extendStroke.
        assertEquals(Tool.PEN to 2, stroke.tool to stroke.points.size)
        assertEquals(
            listOf("f1", ShapeKind.ELLIPSE, "e1"),
            listOf(marks.filterIsInstance<Mark.Fill>().single().fill.fillId, marks.filterIsInstance<Mark.Image>().single().sticker.shape?.kind,
                marks.filterIsInstance<Mark.Restyle>().single().edit.editId),
        )

        // A comment reaches the room's members once both are in the room.
        ann.announceReturn(noteId)
        bob.announceReturn(noteId)
        waitFor("both in the room") { annLive.commentPeers.value.isNotEmpty() && bobLive.commentPeers.value.isNotEmpty() }
        val heard = runBlocking {
            // UNDISPATCHED starts collecting Bob's incoming comments before Ann sends, so the
            // comment cannot arrive before anyone listens; the collector gives up after 15 s.
            val next = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { withTimeout(15_000) { bobLive.incomingComments.first() } }
            annLive.sendComment(Comment(noteId, "c1", annDevice.userId, annDevice.deviceId, "hello", 1L, CommentState.LIVE, null, null), null)
            next.await()
        }
        assertEquals(listOf("hello", annDevice.deviceId, CommentState.LIVE), listOf(heard.body, heard.authorDeviceId, heard.state))

        // An idea rolled on Ann's page (the served ideas kept) lands on Bob's canvas as the same idea.
        val bobCanvas = canvasOn(bob)
        runBlocking { canvas.drawingIdeas.refresh() }
        canvas.rollIdea()
        settle { bobCanvas.uiState.value.ideaReel.isNotEmpty() }
        assertEquals(canvas.uiState.value.ideaReel.last(), bobCanvas.uiState.value.ideaReel.single())

        // Ann steps out of the room and back: Bob is invited again, and his canvas, holding only an unposted
        // restyle, hands it to her as she arrives.
        bobCanvas._uiState.update { it.copy(draft = it.draft.added(Mark.Restyle(StyleEdit(ink, "e2", bobDevice.userId, bobDevice.deviceId, strokeId)))) }
        // Ann leaves the room with the session, device and user of her current session; the wait
        // then holds until Bob's canvas shows no connected peer.
        ann.current!!.let { ann.leaveRoom(it.session, it.deviceId, it.userId, false) }
        waitFor("ann out of bob's room") { bobCanvas.live.connectedPeers.value.isEmpty() }
        settle { true }
        ann.announceReturn(noteId)
        waitFor("ann back in bob's room") { bobLive.commentPeers.value.isNotEmpty() }
        // Ann's remote marks must come to include e2, the restyle only Bob's draft held.
        settle { ann.remoteStrokes.value.completedMarks.any { it is Mark.Restyle && it.edit.editId == "e2" } }

        // Leaving drops the link on the other side, which keeps the finished marks; coming back links again.
        ann.stop()
        waitFor("bob sees ann leave") { !bob.diagnostics.value.peerAuthenticated }
        assertEquals(4, bob.remoteStrokes.value.completedMarks.size)
        ann.start(conversationId, noteId, sessionId, annDevice.deviceId, false, annDevice.userId)
        waitFor("both proven again") { ann.diagnostics.value.peerAuthenticated && bob.diagnostics.value.peerAuthenticated }
    }

    /** A link lost with the signalling window gone asks for another window, which is in place once opened. */
    @Test fun renewingTheWindowReturnsOnceTheNewWindowIsOpen() {
        val (annDevice, _, conversationId, noteId) = onANote()
        val ann = controller(annDevice)
        ann.start(conversationId, noteId, null, annDevice.deviceId, false, annDevice.userId)
        // A non-null reconnect context marks that Ann's session is set up; renewWindow must then
        // return true within 10 s.
        waitFor("ann's session") { ann.reconnectContext != null }
        assertTrue(runBlocking { withTimeout(10_000) { ann.renewWindow() } })
    }

    /**
     * Below the controller: the session is opened and joined through the API, and each device
     * connects its own LiveRoomSockets to it.
     */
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
        // Each connect flow is copied into an unlimited channel, so the collector never suspends
        // on send and the test reads events in order.
        val jobs = listOf(annRooms to annEvents, bobRooms to bobEvents).map { (rooms, events) ->
            launch(Dispatchers.IO) { rooms.connect(sessionId).collect { events.send(it) } }
        }
        withTimeout(15_000) {
            // Each side's first event must be Present; if it is not, the cast fails the test.
            annEvents.receive() as RoomEvent.Present
            bobEvents.receive() as RoomEvent.Present
            // The frame is addressed to Bob's device, with the OFFER type's name and payload
            // "sdp", and goes out over the socket Ann has open for this session.
            val frame = LiveRoomSockets.OutgoingFrame(bobDevice.deviceId, SignalType.OFFER.name, "sdp")
            assertTrue(annRooms.open.getValue(sessionId).send(json.encodeToString(LiveRoomSockets.OutgoingFrame.serializer(), frame)))
            var signal: Signal? = null
            // Events that are not Received are skipped; the signal Bob gets must name Ann's device
            // as its sender and carry the same payload and type.
            while (signal == null) signal = (bobEvents.receive() as? RoomEvent.Received)?.signal
            assertEquals(listOf(annDevice.deviceId, "sdp"), listOf(signal.fromDeviceId, signal.payload))
            assertEquals(SignalType.OFFER, signal.type)
        }
        // The collectors are children of runBlocking, which would not return while they run, so
        // they are cancelled here.
        jobs.forEach { it.cancel() }
    }
}
