/*
 * Drives CanvasViewModel directly under Robolectric against a LocalBackend, with no screen. open
 * signs in once, makes a group and then wires a fresh view model to the shared repositories,
 * returning it once it has loaded. drag feeds beginStroke, extendStroke and endStroke in that
 * order, the way a finger would. The tests cover undoing an erase in one step, the refusal of
 * Artist fonts on an unpaid account, and the comment size check, both as a static function and
 * through sendComment.
 */
package app.pritanix.feature.canvas

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.analytics.UsageStore
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.identity.DeviceKeyStore
import app.pritanix.data.identity.KeystorePeerSigner
import app.pritanix.data.live.AndroidNetworkChanges
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.note.LiveNotesImpl
import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.feature.live.LiveSessionController
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.domain.comment.CommentRejection
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.error.AppResult
import app.pritanix.feature.conversations.Repositories
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The canvas's rules, through its view model against the replacement server: erase, Artist fonts, comments. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CanvasViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started when the test instance is built; JUnit makes a new instance for each test, so each
     * test gets its own server, which stop shuts down.
     */
    private val backend = LocalBackend().start()
    /**
     * Null until the first open runs; stop passes it on as it stands.
     */
    private var session: SessionStore? = null
    /**
     * api, repos and conversationId are set together by the first open and reused by any later
     * open in the same test.
     */
    private lateinit var api: ControlPlaneApi
    private lateinit var repos: Repositories
    private lateinit var conversationId: String

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    /** A signed-in account with a group; a view model opened on [noteId] or a new page of the group. */
    private fun open(noteId: String? = null): CanvasViewModel {
        // Only the first call signs in and makes the group, so a second open in a test lands in
        // the same account and conversation.
        if (!::repos.isInitialized) {
            val (client, store) = signedIn(context, backend, "ann@x.org")
            api = client
            session = store
            repos = Repositories(context, api, store)
            // cacheProfile runs before createGroup, and the cast to Success throws if the group is
            // not made, which fails the test.
            conversationId = runBlocking {
                repos.cacheProfile()
                (repos.groups.createGroup("Team") as AppResult.Success).value.conversationId
            }
        }
        // Each model gets its own usage recorder and live session controller, built on the local
        // environment and the shared api.
        val usage = UsageRecorderImpl(UsageStore(repos.db.usageDayDao()), GlobalScope)
        val io = Dispatchers.IO
        val liveSessions = LiveSessionController(
            context, LiveSignalingRepositoryImpl(api, io, LiveRoomSockets(OkHttpClient(), Json, AppEnvironment(AppEnvironmentId.LOCAL, null))),
            KeystorePeerSigner(DeviceKeyStore(), io), InMemorySignalNudgeBus(), AndroidNetworkChanges(context),
            StickerRepositoryImpl(LocalStickerStore(context), io), LiveInviteRepositoryImpl(api, io), InMemoryLiveInviteAnswerBus(),
            ProcessAppForeground(), repos.identity, LiveNotesImpl(api, repos.liveNotesStore), usage,
        )
        val model = CanvasViewModel(
            repos.notes, repos.outbox, repos.drafts, repos.newNotes, repos.identity, repos.conversations, repos.comments,
            repos.feedback, usage, EntitlementRepositoryImpl(api, AppPreferences(context), repos.io), liveSessions,
        )
        // With no noteId, the model opens a draft keyed "draft:" plus the conversation and is
        // given the conversation. With a noteId, the key is the note id and the conversation
        // argument is null.
        model.load(noteId ?: "draft:$conversationId", null, noteId, conversationId.takeIf { noteId == null })
        // settle is given the loaded check, so the model is returned only after its state reports
        // loaded.
        settle { model.uiState.value.loaded }
        return model
    }

    /**
     * The first pair begins the stroke, each later pair extends it, and then it ends; at least one
     * pair is needed or points[0] throws.
     */
    private fun CanvasViewModel.drag(vararg points: Pair<Float, Float>) {
        beginStroke(NormalizedPoint(points[0].first, points[0].second))
        for ((x, y) in points.drop(1)) extendStroke(NormalizedPoint(x, y))
        endStroke()
    }

    @Test fun theEraserTakesALineOffInOneUndoStep() {
        val model = open()
        // A horizontal pen line at y 0.1, from x 0.1 to 0.9.
        model.drag(0.1f to 0.1f, 0.9f to 0.1f)
        model.selectTool(Tool.ERASER)
        // The eraser drags down at x 0.5 from y 0.05 to 0.15, crossing the line, so the one
        // pending stroke is removed.
        model.drag(0.5f to 0.05f, 0.5f to 0.15f)
        assertTrue(model.uiState.value.draft.pending.isEmpty())
        // The whole erase drag is one undo step.
        model.undo()
        assertEquals(1, model.uiState.value.draft.pending.size)
    }

    /** An Artist font is refused without Artist (the screen test has an Artist tool refused). */
    @Test fun artistFontsAreRefusedWithoutArtist() {
        val model = open()
        // Without Artist, BOLD is refused: the font stays CLASSIC and the model turns to showing
        // the Artist tools.
        model.selectFont(TextFont.BOLD)
        assertEquals(TextFont.CLASSIC, model.uiState.value.textLook.font)
        assertTrue(model.uiState.value.showingArtistTools)
    }

    @Test fun aCommentIsKeptWithinEightKilobytesAnd280Characters() {
        // 41 letters each carrying 100 combining accents: 41 characters, but 8241 bytes.
        val heavy = ("e" + "\u0301".repeat(100)).repeat(41)
        // Each letter is 1 byte for the e plus 100 accents of 2 bytes each in UTF-8, so 201 bytes;
        // 41 letters give 8241 bytes, over both 8000 and 8192.
        assertEquals(CommentRejection.TOO_LONG, CanvasViewModel.commentRejection(heavy))
        // dropLast(201) removes the last letter (101 chars) and 100 accents of the letter before,
        // 401 bytes, leaving 7840. It is still 4040 UTF-16 chars, so passing shows the 280 limit
        // is not counted in UTF-16 units.
        assertNull(CanvasViewModel.commentRejection(heavy.dropLast(201)))
        // 281 one-byte letters are far under the byte limit, so this is refused only on the
        // character count.
        assertEquals(CommentRejection.TOO_LONG, CanvasViewModel.commentRejection("a".repeat(281)))

        // This open only sets up the account and group so that a note can be made there; its model
        // goes unused.
        open()
        val note = runBlocking { (repos.notes.create(conversationId, null, 0xFFFFFF) as AppResult.Success).value }
        // The second open loads the stored note rather than a draft.
        val model = open(note.noteId)
        model.updateCommentDraft(heavy)
        model.sendComment()
        // Refused before anything is stored or sent (the screen test sends one within the limit).
        assertFalse(model.commentSending)
        // The refused text stays in the draft so it can be shortened.
        assertEquals(heavy, model.uiState.value.commentDraft)
    }
}
