/*
 * Walks the new-group model through its stages NAME, MEMBERS, PICTURE and DONE with a friend of
 * the signed-in user. next refuses a blank name but moves on after a padded one, and that step
 * loads the contacts. The friend is selected, and a drawn picture is saved, chosen and sent up
 * when the group is created. The server is then checked for exactly two members, one of them the
 * friend, and for the trimmed name.
 */
package app.pritanix.feature.conversations

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.geometry.Offset
import app.pritanix.data.identity.SessionStore
import app.pritanix.domain.error.AppResult
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.Account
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

/** Making a group with a friend in it, step by step, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewGroupViewModelTest {
    private val backend = LocalBackend().start()
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun nameThenMembersThenCreate() {
        val bob = Account(backend, "bob@x.org")
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "ann@x.org")
        session = store
        val repos = Repositories(ApplicationProvider.getApplicationContext(), api, store)
        runBlocking { repos.invitations.accept(bob.friendInvitation()) }
        val model = NewGroupViewModel(repos.groups, repos.invitations, repos.conversations, repos.photos, repos.media)

        // A blank name does not move on; a real one does, and the contacts load.
        model.next()
        // next on an empty name leaves the stage at NAME.
        assertEquals(NewGroupStage.NAME, model.uiState.value.stage)
        model.setName("  Team ")
        model.next()
        // Contacts load asynchronously after the step to MEMBERS, so they are awaited before the
        // stage is checked.
        settle { model.uiState.value.contacts.any { it.peerUserId == bob.userId } }
        assertEquals(NewGroupStage.MEMBERS, model.uiState.value.stage)
        // toggle selects the friend; a second toggle would deselect them.
        model.toggle(bob.userId)
        model.next()
        assertEquals(NewGroupStage.PICTURE, model.uiState.value.stage)
        // A picture drawn on the paper is imported like a photo, shown, and goes up with the group.
        val stroke = NibiDrawOp.Path(0xFF112233.toInt(), 0.03f, listOf(Offset(0.2f, 0.2f), Offset(0.8f, 0.8f)))
        // save() produces what choosePicture takes, so a drawn picture enters the same path as a
        // photo.
        model.choosePicture(NibiPicture(ApplicationProvider.getApplicationContext(), listOf(stroke)).save())
        settle { model.uiState.value.picture != null }
        // The chosen picture is held as a file on disk, whose path the state exposes.
        assertTrue(File(model.uiState.value.picturePath!!).isFile)
        model.create()
        settle { model.uiState.value.conversationId != null && !model.uiState.value.creating }
        // Creation succeeded fully: no member failed to be added and the picture upload did not
        // fail.
        assertEquals(emptyList<String>() to false, model.uiState.value.failedToAdd to model.uiState.value.pictureFailed)
        val members = runBlocking { repos.groups.members(model.uiState.value.conversationId!!) } as AppResult.Success
        assertEquals(NewGroupStage.DONE, model.uiState.value.stage)
        // Two members: the creator and the one friend selected.
        assertEquals(2, members.value.size)
        assertTrue(members.value.any { it.userId == bob.userId })
        // The stored name is "Team", the padded input with its spaces trimmed.
        assertEquals("Team", (runBlocking { repos.groups.load(model.uiState.value.conversationId!!) } as AppResult.Success).value.name)
    }
}
