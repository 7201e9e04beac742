/*
 * Tests the home model from Repositories.homeModel, with one direct chat with a friend. The tests
 * pin, unpin and remove the chat's tile, queue a quick reply on a note, and widen the tile by
 * dragging its corner in a composed HomeScreen. homeWithBob does the shared setup. It returns only
 * once the model knows the signed-in user and shows the chat's tile, so every test starts from a
 * loaded grid. The compose rule is used only by the resize test.
 */
package app.pritanix.feature.conversations

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import app.pritanix.core.designsystem.theme.NibiTheme
import app.pritanix.data.identity.SessionStore
import app.pritanix.domain.comment.CommentState
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.home.TileSize
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.LocalBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home grid's tiles against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeViewModelTest {
    @get:Rule val compose = createComposeRule()
    private val backend = LocalBackend().start()
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    /** Ann's home with Bob's chat on it, once the chat's tile shows. */
    private fun homeWithBob(): Triple<Repositories, HomeViewModel, String> {
        // Created before sign-in. Its invitation is accepted below to make the friendship the
        // direct chat needs.
        val bob = Account(backend, "bob@x.org")
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "ann@x.org")
        session = store
        val repos = Repositories(ApplicationProvider.getApplicationContext(), api, store)
        val chat = runBlocking {
            // The profile is cached first; the setup then waits until the model has set
            // selfUserId.
            repos.cacheProfile()
            repos.invitations.accept(bob.friendInvitation())
            (repos.conversations.ensureDirect(bob.userId) as AppResult.Success).value.conversationId.also { repos.conversations.conversations() }
        }
        val model = repos.homeModel()
        settle { model.uiState.value.selfUserId != null && model.uiState.value.tiles.any { it.conversation.conversationId == chat } }
        return Triple(repos, model, chat)
    }

    @Test fun aFriendsChatIsATileThatPinsAndLeavesHome() {
        val (repos, model, chat) = homeWithBob()
        val api = repos.api
        // The second argument becomes the pin's column, which is checked as 1 just below.
        model.pin(chat, 1, 0, 0)
        settle { chat in model.uiState.value.layout.pins }
        assertEquals(1, model.uiState.value.layout.pins.getValue(chat).column)
        model.unpin(chat)
        settle { chat !in model.uiState.value.layout.pins }
        // An empty direct chat is deleted when its tile is taken off home.
        model.removeTile(model.uiState.value.tiles.single { it.conversation.conversationId == chat })
        // The predicate calls the API on every poll. It passes only when the tile is gone and the
        // server no longer lists the chat, proving the empty chat was deleted and not just hidden.
        settle {
            model.uiState.value.tiles.none { it.conversation.conversationId == chat } &&
                runBlocking { api.listConversations() }.conversations.none { it.conversationId == chat }
        }
    }

    @Test fun aQuickReplyIsQueuedOnItsNote() {
        val (repos, model, chat) = homeWithBob()
        val note = runBlocking { (repos.notes.create(chat, null, 0xFFFFFF) as AppResult.Success).value }
        // sendComment returns true only if it accepted the reply.
        assertTrue(runBlocking { model.sendComment(note.noteId, "Lovely") })
        // The first value from the note's comment flow must hold exactly one comment, still QUEUED
        // because nothing has sent the outbox.
        val queued = runBlocking { repos.comments.observe(note.noteId).first() }.single()
        assertEquals("Lovely" to CommentState.QUEUED, queued.body to queued.state)
    }

    @Test fun aLongPressedTileIsWidenedByDraggingItsCorner() {
        val (_, model, chat) = homeWithBob()
        // A lone tile takes a larger size by itself; it starts from one cell here.
        model.resizeTile(chat, TileSize.ONE_BY_ONE, 0, 0, 0)
        settle { model.uiState.value.settlement.placements.single { it.id == chat }.size == TileSize.ONE_BY_ONE }
        // HomeScreen is composed with no-op callbacks around this same model, so the gesture
        // changes the state that settle reads.
        compose.setContent { NibiTheme { HomeScreen({ _, _ -> }, {}, {}, {}, {}, {}, false, {}, {}, model = model) } }
        // Per the test's name, the long press is what makes the tile's corner available to drag.
        compose.onNodeWithTag("home.tile.$chat").performTouchInput { longClick() }
        compose.onNodeWithTag("home.tile.$chat.corner.11").performTouchInput {
            down(center)
            // The drag runs eight tile widths to the right, but the awaited size is TWO_BY_ONE,
            // one cell wider and no more.
            moveBy(Offset(width * 8f, 0f))
            up()
        }
        settle { model.uiState.value.layout.sizes[chat] == TileSize.TWO_BY_ONE }
    }
}
