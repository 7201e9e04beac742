package app.pritanix.feature.conversations

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import app.pritanix.AppScreenTest
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.homeLayoutStore
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.dto.AddGroupMemberRequestDto
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.stubs.Account
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 22, 29 and 30 from home or a nibi:// link, through MainActivity on the replacement server. */
class ConversationScreensTest : AppScreenTest() {
    /** Launches on home, the usage question answered before. */
    private fun home() {
        runBlocking {
            app.preferencesStore.edit { it[AppPreferences.KEY_USAGE_SHARING] = false }
            app.homeLayoutStore.edit { it.clear() }
        }
        launch()
    }

    /** Job 22: a friend's chat menu sends a partner request, which the server holds for the friend. */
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
        assertEquals("PARTNER", backend.state.requests.values.single { it.to == dan.userId }.kind)
    }

    /** Job 29: a group named and made with a friend from home's add menu. */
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
        val group = backend.state.conversations.values.single { it.name == "Band" }
        assertEquals(setOf(eve.userId), group.members.keys - group.ownerUserId)
    }

    /** Job 30: a group's settings, reached by its link and chat menu: renamed, and a member made admin. */
    @Test fun groupSettingsRenameAndMakeAdmin() {
        val finn = Account(backend, "finn@x.org")
        val api = enrol("ann30@x.org")
        val id = runBlocking {
            api.acceptInvitation(InvitationTokenRequestDto(finn.friendInvitation()))
            api.createGroup(CreateGroupRequestDto("Team")).conversationId.also { api.addGroupMember(it, AddGroupMemberRequestDto(finn.userId)) }
        }
        runBlocking { app.preferencesStore.edit { it[AppPreferences.KEY_USAGE_SHARING] = false } }
        open("nibi://conversation/$id")
        compose.onNodeWithContentDescription("Conversation menu").performClick()
        compose.onNodeWithText("Members").performClick()
        waitFor("Finn")
        compose.onNodeWithContentDescription("Rename group").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Crew")
        compose.onNodeWithText("Done").performClick()
        compose.waitUntil(30_000) { backend.state.conversation(id).name == "Crew" }
        compose.onNodeWithContentDescription("Options for Finn").performClick()
        compose.onNodeWithText("Make admin").performClick()
        compose.waitUntil(30_000) { backend.state.conversation(id).members.getValue(finn.userId).role == "ADMIN" }
    }
}
