/*
 * Drives NoteHistoryViewModel against a LocalBackend that each test instance starts for itself.
 * The test signs in, creates a group and a note, and publishes two lines, then loads the note's
 * history and checks that the revisions come back by descending sequence. It then records a
 * purchase on the backend and refreshes entitlements until the model reports artist status.
 * Finally it asks for a replay GIF to be saved, waiting for makingGif to clear and checking the
 * file name in gifReady. The session field carries the signed-in store to the @After teardown,
 * which signs out and then shuts the backend down.
 */
package app.pritanix.feature.canvas

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.analytics.UsageStore
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.gif.NoteGifExporterImpl
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.error.AppResult
import app.pritanix.penLine
import app.pritanix.publishLine
import app.pritanix.domain.note.GifKind
import app.pritanix.feature.conversations.Repositories
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A note's saved versions, newest first, and its replay GIF drawn on the CPU, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NoteHistoryViewModelTest {
    private val backend = LocalBackend().start()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Null until the test signs in, so a test that fails before sign-in hands null to signOut.
     */
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun versionsAreListedNewestFirstAndTheReplayGifIsDrawnOnTheCpu() {
        val (api, store) = signedIn(context, backend, "ann@x.org")
        session = store
        val repos = Repositories(context, api, store)
        // The block's last expression, note.noteId, becomes its result. Each cast to
        // AppResult.Success throws if a call failed, which stops the test at that step.
        val noteId = runBlocking {
            repos.cacheProfile()
            val me = (repos.identity.profile() as AppResult.Success).value
            val group = (repos.groups.createGroup("Team") as AppResult.Success).value.conversationId
            val note = (repos.notes.create(group, null, 0xFFFFFF) as AppResult.Success).value
            // n runs 0 and 1 and goes to both penLine and publishLine, so two lines are published.
            // The assertion below expects sequences 2 then 1.
            repeat(2) { n -> repos.notes.publishLine(note.noteId, penLine(me.userId, me.deviceId, n), n) }
            note.noteId
        }
        // Built on the same api and preferences as the repositories, so refreshResult reads the
        // purchase recorded on this backend.
        val entitlements = EntitlementRepositoryImpl(api, repos.preferences, Dispatchers.IO)
        val gifs = NoteGifExporterImpl(
            context, repos.notes, StickerRepositoryImpl(LocalStickerStore(context), Dispatchers.IO), RevisionRenderer(), Dispatchers.IO, GpuCanvasStore(),
        )
        val model = NoteHistoryViewModel(
            repos.notes, repos.identity, repos.media, gifs, entitlements, null,
            UsageRecorderImpl(UsageStore(repos.db.usageDayDao()), GlobalScope), GpuCanvasStore(), null,
        )
        model.load(noteId)
        // Waits until both entries have loaded before their order is checked.
        settle { model.uiState.value.entries.size == 2 }
        assertEquals(listOf(2, 1), model.uiState.value.entries.map { it.revision.sequence })

        // The expiry is one day ahead (86,400,000 ms is 24 hours), so the purchase is still
        // current when entitlements refresh.
        backend.recordPurchase("ann@x.org", System.currentTimeMillis() + 86_400_000L)
        // Off the main thread, which settle keeps running for what the sign-in posts there.
        GlobalScope.launch(Dispatchers.IO) { entitlements.refreshResult() }
        // makeGif is only called after the model shows artist status.
        settle { model.uiState.value.artist }
        // The replay GIF draws the note mark by mark on the CPU when the GPU canvas is off.
        model.makeGif(GifKind.REPLAY, GifDestination.SAVE)
        // makingGif returns to null once the export ends. gifReady then holds a path, and the !!
        // below fails the test if it is still null.
        settle { model.uiState.value.makingGif == null }
        assertEquals("nibi-replay.gif", File(model.uiState.value.gifReady!!).name)
    }
}
