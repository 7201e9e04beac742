/*
 * Drives the group settings model with the signed-in user as owner of a group they have just
 * created. One test renames the group, makes an invite link and leaves. The other adds a friend,
 * removes them and then allows them back. Each test waits until the model knows the current user
 * and has stopped loading before acting, so that role and management rights are read from loaded
 * data.
 */
package app.pritanix.feature.conversations

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.identity.SessionStore
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.error.AppResult
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A group's settings screen model against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupViewModelTest {
    private val backend = LocalBackend().start()
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun ownerRenamesMakesALinkAndLeaves() {
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "ann@x.org")
        session = store
        val repos = Repositories(ApplicationProvider.getApplicationContext(), api, store)
        // The cast throws ClassCastException if the group could not be created, which ends the
        // test.
        val group = (runBlocking { repos.groups.createGroup("Team") } as AppResult.Success).value
        val model = GroupViewModel(repos.groups, repos.identity, repos.conversations, repos.invitations, repos.friends, repos.media)
        model.load(group.conversationId)
        // Both conditions are needed: the user id and the group detail can arrive at different
        // times.
        settle { model.uiState.value.currentUserId != null && !model.uiState.value.loading }
        assertEquals(GroupRole.OWNER, model.uiState.value.detail?.myRole)
        assertTrue(model.uiState.value.canManage)

        // The name is sent trimmed, and the group reloads with it.
        model.rename("  Crew ")
        settle { model.uiState.value.detail?.name == "Crew" }
        model.createLink()
        // freshLink holds the link just made, while links lists every link. One createLink should
        // leave exactly one.
        settle { model.uiState.value.freshLink != null && model.uiState.value.links.size == 1 }
        model.leave()
        settle { model.uiState.value.left }
    }

    @Test fun ownerAddsRemovesAndLetsAMemberRejoin() {
        val bob = Account(backend, "bob@x.org")
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "ann@x.org")
        session = store
        val repos = Repositories(ApplicationProvider.getApplicationContext(), api, store)
        val group = runBlocking {
            // The invitation is accepted first, so the other account is already a friend when it
            // is added to the group.
            repos.invitations.accept(bob.friendInvitation())
            (repos.groups.createGroup("Team") as AppResult.Success).value
        }
        val model = GroupViewModel(repos.groups, repos.identity, repos.conversations, repos.invitations, repos.friends, repos.media)
        model.load(group.conversationId)
        settle { model.uiState.value.currentUserId != null && !model.uiState.value.loading }
        model.addMember(bob.userId)
        settle { model.uiState.value.members.any { it.userId == bob.userId } }
        // A removed member may come back only once allowed to.
        model.remove(bob.userId)
        // A removal is recorded with rejoinAllowed false by default.
        settle { model.uiState.value.removals.any { it.userId == bob.userId && !it.rejoinAllowed } }
        model.allowRejoin(bob.userId)
        // single requires exactly one removal entry for that user, so allowing rejoin updates the
        // entry rather than adding another.
        settle { model.uiState.value.removals.single { it.userId == bob.userId }.rejoinAllowed }
    }
}
