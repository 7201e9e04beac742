/*
 * Plays a comment round trip through the whole app against LocalBackend. The account accepts Bob's
 * friend invitation, makes a note with one line in their chat, and opens it by deep link on its
 * comments. A swapped MockWebServer dispatcher makes the first send fail, and restoring it lets
 * the retry through. Leaving the thread marks it read; Bob's comment then arrives as a push handed
 * straight to the messaging service, and the comments button must count it as new.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.pritanix.AppScreenTest
import app.pritanix.data.push.NibiMessagingService
import app.pritanix.data.remote.dto.CommentInputDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.data.remote.dto.PostCommentsRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.feature.conversations.Repositories
import app.pritanix.penLine
import app.pritanix.publishLine
import app.pritanix.stubs.Account
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Test
import org.robolectric.Robolectric

/** The comments of a note, from the app's start. */
class CommentsScreenTest : AppScreenTest() {
    /**
     * A note opened on its comments takes one; refused by the server, it is sent again on retry; a friend's
     * answer then counts as new on the button until the thread is opened.
     */
    @Test fun aCommentIsSentRetriedAndAFriendsAnswerCountsAsNewUntilRead() {
        val bob = Account(backend, "bob@x.org")
        // Built on the api from enrol and on the app's own session, so notes made here are the
        // ones the app shows.
        val repos = Repositories(app, enrol("comments@x.org"), session!!)
        val (chat, noteId) = runBlocking {
            repos.cacheProfile()
            // Accepting Bob's friend invitation yields the conversation the two share.
            val chat = repos.api.acceptInvitation(InvitationTokenRequestDto(bob.friendInvitation())).conversationId!!
            val me = (repos.identity.profile() as AppResult.Success).value
            val note = (repos.notes.create(chat, null, 0xFFFFFF) as AppResult.Success).value
            repos.notes.publishLine(note.noteId, penLine(me.userId, me.deviceId))
            chat to note.noteId
        }
        open("nibi://note/$noteId?comments=true")
        waitFor("No comments yet")

        // The server refuses the first send: the comment offers to be sent again.
        val served = backend.server.dispatcher
        // Only POSTs to a path ending in /comments get a 400; every other request still goes to
        // the saved dispatcher.
        backend.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.method == "POST" && request.path!!.endsWith("/comments")) MockResponse().setResponseCode(400) else served.dispatch(request)
        }
        compose.onNode(hasSetTextAction()).performTextInput("Thank you")
        // The send button is the clickable sibling of the text field.
        compose.onNode(hasSetTextAction()).onSiblings().filterToOne(hasClickAction()).performClick()
        sendOutboxUntil { shown("Tap to retry") }
        // The real dispatcher is back before the retry tap, so the second send reaches the stored
        // notes.
        backend.server.dispatcher = served
        compose.onNodeWithText("Tap to retry", substring = true).performClick()
        sendOutboxUntil { backend.state.notes.getValue(noteId).comments.any { it.body == "Thank you" } }

        // Closing the thread marks it read; Bob answers after that and the push of it reaches this phone.
        val closed = System.currentTimeMillis()
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        runBlocking { withTimeout(30_000) { app.comments.get().observeReadState().first { (it[noteId] ?: 0L) >= closed } } }
        // The time given for Bob's comment is later than closed, so it falls after the read mark.
        runBlocking { bob.api.postComments(chat, noteId, PostCommentsRequestDto(listOf(CommentInputDto("c1", "Lovely lines", System.currentTimeMillis() + 1)))) }
        // The backend records each push with its data; the one for c1 is delivered to a
        // Robolectric-built NibiMessagingService, as an FCM message would be.
        val push = backend.pushes.last { it.second["commentId"] == "c1" }.second
        Robolectric.buildService(NibiMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("local").setData(push).build())
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("1 new comment").fetchSemanticsNodes().isNotEmpty() }
        // Tapping the counter opens the thread with Bob's answer.
        compose.onNodeWithContentDescription("1 new comment").performClick()
        waitFor("Lovely lines")
    }
}
