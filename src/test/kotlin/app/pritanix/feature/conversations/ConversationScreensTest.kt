/*
 * Exercises the conversation screens end to end through the launched activity, against a local
 * backend. Each test first seeds server state directly, through the enrolled user's API, a
 * friend's Account or backend.state. It then launches on home or opens a link, and drives the UI
 * by text, tag or content description. Finally it checks what reached backend.state, since that is
 * where every screen action ends up. Any result that lands on the server asynchronously is awaited
 * with compose.waitUntil, capped at 30 seconds.
 */
package app.pritanix.feature.conversations

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeWithVelocity
import androidx.datastore.preferences.core.edit
import app.pritanix.AppScreenTest
import app.pritanix.data.local.entity.CachedProfileEntity
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.push.NibiMessagingService
import app.pritanix.data.preferences.homeLayoutStore
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.dto.AddGroupMemberRequestDto
import app.pritanix.data.remote.dto.CommentInputDto
import app.pritanix.data.remote.dto.CreateFriendRequestDto
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.data.remote.dto.PostCommentsRequestDto
import app.pritanix.di.DatabaseModule
import app.pritanix.domain.error.AppResult
import app.pritanix.penLine
import app.pritanix.publishLine
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.BackendState
import app.pritanix.stubs.backend.Streak
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Conversations from home or a nibi:// link, through MainActivity on the replacement server. */
class ConversationScreensTest : AppScreenTest() {
    /** Launches on home, the usage question answered before. */
    private fun home() {
        // The usage-sharing answer is stored and the saved home layout cleared before launch. The
        // app therefore opens straight on home with a fresh grid.
        runBlocking {
            app.preferencesStore.edit { it[AppPreferences.KEY_USAGE_SHARING] = false }
            app.homeLayoutStore.edit { it.clear() }
        }
        launch()
    }

    /** Home shows the user's chats and groups; a chat's lapsed streak is repaired from its tile. */
    @Test fun homeShowsChatsAndGroupsAndRepairsALapsedStreak() {
        val dina = Account(backend, "dina@x.org")
        val api = enrol("ann20@x.org")
        val chat = runBlocking {
            api.acceptInvitation(InvitationTokenRequestDto(dina.friendInvitation()))
            api.createGroup(CreateGroupRequestDto("Choir"))
            api.ensureDirectConversation(CreateFriendRequestDto(dina.userId)).conversationId
        }
        // Both streak times lie one day before the backend's clock, so the streak has lapsed when
        // home loads.
        val lapsed = backend.now() - BackendState.DAY
        // A four-day streak, which the chat's tile labels "4d". Tapping that label is the way to
        // the repair action.
        backend.state.conversation(chat).streak = Streak(4, lapsed, dina.userId, lapsed)
        home()
        waitFor("Choir")
        waitFor("4d")
        compose.onNodeWithText("4d").performClick()
        compose.onNodeWithText("Repair").performClick()
        // The repair only counts as done once the server's streak end has moved past its current
        // clock.
        compose.waitUntil(30_000) { backend.state.conversation(chat).streak!!.endsAt > backend.now() }
    }

    /** A friend's new comment shows its cue on their chat's tile, and a reply to it is sent from home. */
    @Test fun homeQuickReplyToAFriendsComment() {
        val dora = Account(backend, "dora@x.org")
        val api = enrol("ann20r@x.org")
        // The friend's repositories pair the friend's API with the enrolled session store, so the
        // friend's note goes through the app's own note pipeline.
        val doras = Repositories(app, dora.api, session!!)
        val chat = runBlocking {
            // The own profile the app's enrolment caches beside the session (enrol() writes only the session).
            val me = api.profile()
            DatabaseModule.provideDatabase(app).run {
                profileCacheDao().upsert(CachedProfileEntity("self", me.userId, me.displayName, me.device.deviceId, false, 0L, null, 0))
                // The database is closed once the profile row is written.
                close()
            }
            api.acceptInvitation(InvitationTokenRequestDto(dora.friendInvitation()))
            api.ensureDirectConversation(CreateFriendRequestDto(dora.userId)).conversationId
        }
        home()
        waitFor("Dora")
        // Dora's new note, then her comment on it, reach this phone as pushes.
        val service = Robolectric.buildService(NibiMessagingService::class.java).create().get()
        // Kotlin's last throws NoSuchElementException when no recorded push matches. So a push
        // that the backend never sent fails the test here.
        val push = { key: String, value: String -> service.onMessageReceived(RemoteMessage.Builder("local").setData(backend.pushes.last { it.second[key] == value }.second).build()) }
        // A pen line is published so that the note has content before its push is delivered.
        val note = runBlocking { (doras.notes.create(chat, null, null) as AppResult.Success).value.noteId.also { doras.notes.publishLine(it, penLine(dora.userId, dora.deviceId)) } }
        push("noteId", note)
        // The comment's id c1 is chosen in the request itself, which is what lets the next push be
        // found by that id.
        runBlocking { dora.api.postComments(chat, note, PostCommentsRequestDto(listOf(CommentInputDto("c1", "Sing with me?", backend.now())))) }
        push("commentId", "c1")
        // The tile's comment cue appears only after both pushes have been handled.
        waitForTag("home.tile.$chat.comment")
        compose.onNodeWithTag("home.tile.$chat.comment").performClick()
        // The reply field is found as the settable-text node that lies inside the area tagged
        // home.reply.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("home.reply"))).performTextInput("Yes!")
        compose.onNodeWithText("Send comment").performClick()
        // Sending only queues the reply locally. sendOutboxUntil keeps the outbox sending until
        // the server's copy of the note holds the reply's text.
        sendOutboxUntil { backend.state.notes.getValue(note).comments.any { it.body == "Yes!" } }
    }

    /**
     * A friend's note and the user's own in their chat: one opens its history, both are deleted (the new-note
     * chooser is the canvas screen tests' way in).
     */
    @Test fun notesGridHistoryAndDelete() {
        val gil = Account(backend, "gil@x.org")
        val api = enrol("ann21@x.org")
        val gils = Repositories(app, gil.api, session!!)
        // Yields the pair (friend's note, user's note). The friend's note has a published line,
        // while the user's note is created bare through the API.
        val (his, mine) = runBlocking {
            api.acceptInvitation(InvitationTokenRequestDto(gil.friendInvitation()))
            val chat = api.ensureDirectConversation(CreateFriendRequestDto(gil.userId)).conversationId
            val his = (gils.notes.create(chat, null, null) as AppResult.Success).value.noteId
            gils.notes.publishLine(his, penLine(gil.userId, gil.deviceId))
            his to api.createNote(chat, CreateNoteRequestDto(backgroundColor = 0xFFFFFF)).noteId
        }
        home()
        waitFor("Gil")
        compose.onNodeWithText("Gil", substring = true).performClick()
        // Gil's note, once its picture is in, offers its history; a flick opens it.
        val withHistory = SemanticsMatcher.keyIsDefined(SemanticsActions.CustomActions)
        compose.waitUntil(30_000) { compose.onAllNodes(withHistory).fetchSemanticsNodes().isNotEmpty() }
        // A fast left-to-right swipe at 5,000 pixels per second is the flick that opens the
        // history.
        compose.onNode(withHistory).performTouchInput { swipeWithVelocity(centerLeft, centerRight, 5_000f) }
        waitForTag("note-history")
        // Pressing back returns from the history to the notes grid.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Both chosen and deleted: the user's own for everyone, Gil's only for the user.
        val cards = hasContentDescription("Note,", substring = true)
        compose.waitUntil(30_000) { compose.onAllNodes(cards).fetchSemanticsNodes().size == 2 }
        // Long-pressing the first card starts selection; tapping the second adds it to the
        // selection.
        compose.onAllNodes(cards)[0].performTouchInput { longClick() }
        compose.onAllNodes(cards)[1].performClick()
        compose.onNodeWithText("Delete selected").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(cards).fetchSemanticsNodes().isEmpty() }
        // The user's own note is deleted on the server, while the friend's note is not deleted.
        // The next check shows it was hidden for exactly one user instead.
        assertEquals(true to false, backend.state.notes.getValue(mine).deleted to backend.state.notes.getValue(his).deleted)
        assertEquals(1, backend.state.notes.getValue(his).hiddenFor.size)
    }

    /** A friend's chat menu sends a partner request, which the server holds for the friend. */
    @Test fun conversationMenuProposesPartner() {
        val dan = Account(backend, "dan@x.org")
        val api = enrol("ann22@x.org")
        runBlocking { api.acceptInvitation(InvitationTokenRequestDto(dan.friendInvitation())) }
        home()
        waitFor("Dan")
        compose.onNodeWithText("Dan", substring = true).performClick()
        compose.onNodeWithContentDescription("Conversation menu").performClick()
        waitFor("Be partners")
        compose.onNodeWithText("Be partners").performClick()
        compose.onNodeWithText("Send request").performClick()
        waitFor("Partner request sent")
        // single throws unless there is exactly one request addressed to the friend, and that
        // request must be of kind PARTNER.
        assertEquals("PARTNER", backend.state.requests.values.single { it.to == dan.userId }.kind)
    }

    /** A group named and made with a friend from home's add menu. */
    @Test fun newGroupFromTheAddMenu() {
        val eve = Account(backend, "eve@x.org")
        val api = enrol("ann29@x.org")
        runBlocking { api.acceptInvitation(InvitationTokenRequestDto(eve.friendInvitation())) }
        home()
        compose.onNodeWithTag("home.add").performClick()
        compose.onNodeWithText("New group").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Band")
        compose.onNodeWithText("Continue").performClick()
        waitFor("Eve")
        compose.onNodeWithText("Eve").performClick()
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Create group").performClick()
        waitFor("Create link")
        // single also proves that exactly one conversation carries the new name.
        val group = backend.state.conversations.values.single { it.name == "Band" }
        // Subtracting the owner from the member keys must leave only the friend.
        assertEquals(setOf(eve.userId), group.members.keys - group.ownerUserId)
    }

    /** A group's settings, reached by its link (named before home loaded it) and chat menu: renamed, and a member made admin. */
    @Test fun groupSettingsRenameAndMakeAdmin() {
        val finn = Account(backend, "finn@x.org")
        val api = enrol("ann30@x.org")
        val id = runBlocking {
            api.acceptInvitation(InvitationTokenRequestDto(finn.friendInvitation()))
            // The friend is added through the API before the app starts, so the group's name and
            // member exist before any screen loads.
            api.createGroup(CreateGroupRequestDto("Team")).conversationId.also { api.addGroupMember(it, AddGroupMemberRequestDto(finn.userId)) }
        }
        // Only the usage answer is stored here; the app then starts from the link instead of from
        // home.
        runBlocking { app.preferencesStore.edit { it[AppPreferences.KEY_USAGE_SHARING] = false } }
        open("nibi://conversation/$id")
        waitFor("Team")
        compose.onNodeWithContentDescription("Conversation menu").performClick()
        waitFor("Members")
        compose.onNodeWithText("Members").performClick()
        waitFor("Finn")
        compose.onNodeWithContentDescription("Rename group").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Crew")
        compose.onNodeWithText("Done").performClick()
        compose.waitUntil(30_000) { backend.state.conversation(id).name == "Crew" }
        compose.onNodeWithContentDescription("Options for Finn").performClick()
        compose.onNodeWithText("Make admin").performClick()
        // The server stores the member's role as the string "ADMIN".
        compose.waitUntil(30_000) { backend.state.conversation(id).members.getValue(finn.userId).role == "ADMIN" }
    }
}
