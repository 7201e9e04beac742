/*
 * Drives a direct conversation's menu model through a whole social cycle against a local backend
 * started for each test. The signed-in user accepts a friend's invitation and opens the direct
 * chat, then mutes it. They propose a partnership, which the friend accepts through their own API,
 * then break up and finally remove the friend. Each model call returns before its work is done, so
 * every step is awaited with settle on the UI state. The After hook signs out the stored session
 * and shuts the backend down.
 */
package app.pritanix.feature.conversations

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.identity.SessionStore
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.invitation.RelationshipType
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

/** A direct conversation's menu against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationMenuViewModelTest {
    private val backend = LocalBackend().start()
    /**
     * Filled in once the test signs in, so that the After hook can sign that session out.
     */
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun muteProposeBreakUpAndRemoveTheFriend() {
        val bob = Account(backend, "bob@x.org")
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "ann@x.org")
        session = store
        val repos = Repositories(ApplicationProvider.getApplicationContext(), api, store)
        val conversationId = runBlocking {
            repos.invitations.accept(bob.friendInvitation())
            // The cast throws ClassCastException if ensureDirect failed, which ends the test
            // before the model is built.
            val id = (repos.conversations.ensureDirect(bob.userId) as AppResult.Success).value.conversationId
            repos.conversations.conversations()
            id
        }
        val model = ConversationMenuViewModel(repos.conversations, repos.identity, repos.invitations, repos.partners, repos.groups, repos.muted, repos.media)
        model.load(conversationId)
        // Loading is awaited until the relationship reads FRIEND, because the peer id checked next
        // is filled in by the same load.
        settle { model.uiState.value.relationship?.type == RelationshipType.FRIEND }
        assertEquals(bob.userId, model.uiState.value.peerUserId)

        // Muting follows the stored set, which the push service reads.
        model.toggleMute()
        settle { model.uiState.value.muted }
        assertTrue(runBlocking { repos.muted.isMuted(conversationId) })

        model.proposePartner()
        settle { model.uiState.value.proposalSent }
        // The friend accepts the first incoming request through their own API, outside the model.
        // The model only sees the change after refreshSocial re-reads it.
        runBlocking { bob.api.acceptPartnerRequest(bob.api.partnerRequests().incoming[0].requestId) }
        model.refreshSocial()
        settle { model.uiState.value.relationship?.type == RelationshipType.PARTNER }
        model.confirmBreakUp()
        // Breaking up ends the partnership but keeps the friendship, so both conditions are
        // awaited together.
        settle { model.uiState.value.partnershipRemoved && model.uiState.value.relationship?.type == RelationshipType.FRIEND }
        model.removeFriend()
        settle { model.uiState.value.closed }
        // Removing the friend leaves the user with no relationships at all, as read back through
        // the invitations repository.
        assertTrue(runBlocking { (repos.invitations.relationships() as AppResult.Success).value.isEmpty() })
    }
}
