/*
 * Checks the conversation model from Repositories.conversationModel against a local backend, on
 * three paths. In the first, a live note started elsewhere appears in its drawingNow list. In the
 * second, a published note's picture is fetched again for the grid after the local note files are
 * deleted. In the third, a failed profile fetch keeps the cached user's id. Each test signs in,
 * builds repositories over that session and creates a group to load. Results that arrive
 * asynchronously are awaited with settle.
 */
package app.pritanix.feature.conversations

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.note.LiveNotesImpl
import app.pritanix.domain.note.LiveNote
import app.pritanix.domain.error.AppResult
import app.pritanix.penLine
import app.pritanix.publishLine
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A conversation's live drawings and note pictures, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationViewModelTest {
    private val backend = LocalBackend().start()
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun aLiveDrawingShowsAboveTheNotes() {
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "ann@x.org")
        session = store
        val repos = Repositories(ApplicationProvider.getApplicationContext(), api, store)
        val id = runBlocking { (repos.groups.createGroup("Team") as AppResult.Success).value.conversationId }
        val model = repos.conversationModel()
        model.load(id)
        // A separate LiveNotesImpl over the repositories' shared liveNotesStore starts the live
        // note. The model's own LiveNotesImpl wraps the same store.
        LiveNotesImpl(api, repos.liveNotesStore).started(LiveNote("live-1", id, "someone", 0L))
        settle { model.uiState.value.drawingNow.map { it.noteId } == listOf("live-1") }
    }

    @Test fun aPublishedNotesPictureIsFetchedForTheGrid() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val (api, store) = signedIn(context, backend, "ann@x.org")
        session = store
        val repos = Repositories(context, api, store)
        val note = runBlocking {
            // The profile is cached first so that identity.cachedProfile below returns Success.
            repos.cacheProfile()
            val id = (repos.groups.createGroup("Team") as AppResult.Success).value.conversationId
            repos.conversations.conversations()
            val note = (repos.notes.create(id, null, null) as AppResult.Success).value
            val me = (repos.identity.cachedProfile() as AppResult.Success).value
            repos.notes.publishLine(note.noteId, penLine(me.userId, me.deviceId))
            note
        }
        // Nothing of the note is cached on this phone any more: the grid fetches its picture.
        File(context.cacheDir, "notes").deleteRecursively()
        val model = repos.conversationModel()
        model.load(note.conversationId)
        settle { model.uiState.value.previews[note.noteId]?.currentPath != null }
        // The fetched picture must exist on disk with at least one byte.
        assertTrue(File(model.uiState.value.previews.getValue(note.noteId).currentPath!!).length() > 0)
    }

    /** Whose notes are whose: a profile fetch that fails (the server is gone) keeps the cached profile's user. */
    @Test fun aFailedProfileFetchKeepsTheCachedUser() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val (api, store) = signedIn(context, backend, "ann@x.org")
        session = store
        val repos = Repositories(context, api, store)
        // The cast throws ClassCastException if no profile was cached, ending the test.
        val me = runBlocking { repos.cacheProfile(); (repos.identity.cachedProfile() as AppResult.Success).value.userId }
        // With the backend stopped, the profile fetch below cannot reach the server.
        backend.shutdown()
        val model = repos.conversationModel()
        // Called directly inside runBlocking, so the check runs after the load has finished and
        // needs no settle.
        runBlocking { model.loadProfileIntoState() }
        assertEquals(me, model.uiState.value.currentUserId)
    }
}
