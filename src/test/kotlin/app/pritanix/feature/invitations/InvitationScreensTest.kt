/*
 * End-to-end screen tests that start from launch or a deep link, with a second account driving the
 * same local backend. Outcomes are checked against the backend's state: relationship types, group
 * membership and direct conversations. me reads the enrolled user id, relationship looks up a
 * pair's relationship type whichever side each user is on, and waitUntil gives every wait 30
 * seconds.
 */
package app.pritanix.feature.invitations

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import app.pritanix.AppScreenTest
import app.pritanix.appGraph
import app.pritanix.data.remote.dto.CreateFriendRequestDto
import app.pritanix.data.remote.dto.CreateGroupInvitationRequestDto
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.CreateInvitationRequestDto
import app.pritanix.data.remote.dto.CreatePartnerRequestDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.stubs.Account
import app.pritanix.stubs.camera.LocalCamera
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import com.google.firebase.messaging.RemoteMessage
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Invitations from the app's start: this device's account ("ana") and a second account ("ben") on the server. */
class InvitationScreensTest : AppScreenTest() {
    /**
     * Needs an enrolled session; the !! operators throw before enrolment.
     */
    private val me get() = runBlocking { session!!.enrollment()!!.userId }

    /**
     * Yields null when the two users have no relationship.
     */
    private fun relationship(a: String, b: String) = backend.state.relationships.values.firstOrNull { setOf(it.a, it.b) == setOf(a, b) }?.type

    private fun waitUntil(done: () -> Boolean) = compose.waitUntil(30_000, done)

    /**
     * The minted link shows as a QR code and makes friends, which the accepted push tells; a partner proposal
     * is accepted in the contacts pane.
     */
    @Test fun inviteShowsTheLinkAndAnswersAProposal() {
        val ben = Account(backend, "ben@x.org")
        enrol("ana@x.org")
        open("nibi://invite")
        waitFor("Friend")
        compose.onNodeWithText("Friend").performClick()
        waitUntil { compose.onAllNodesWithTag("invite.qr").fetchSemanticsNodes().isNotEmpty() }
        // The token is read from the server's state because the screen shows it only as a QR code.
        val token = backend.state.invitations.values.single { it.inviter == me && it.relationshipType == "FRIEND" }.token
        runBlocking { ben.api.acceptInvitation(InvitationTokenRequestDto(token)) }
        assertEquals("FRIEND", relationship(me, ben.userId))
        // Granting POST_NOTIFICATIONS lets the app post the notification checked below.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // Delivers the server's latest push about Ben to the app's message handler, as a real push
        // would arrive.
        appGraph().onMessageReceived(RemoteMessage.Builder("local").setData(backend.pushes.last { it.second["peerUserId"] == ben.userId }.second).build())
        val told = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.single().notification
        assertEquals("Ben accepted your invitation: you are friends now", told.extras.getString(Notification.EXTRA_TEXT))

        runBlocking { ben.api.proposePartner(CreatePartnerRequestDto(me)) }
        // Closes the first activity before reopening invite on the contacts pane.
        scenario?.close()
        open("nibi://invite?invitePane=contacts")
        waitFor("Accept")
        compose.onNodeWithText("Accept").performClick()
        waitUntil { relationship(me, ben.userId) == "PARTNER" }
    }

    /**
     * An invitation's QR code, scanned with the camera, shows who sent it; accepting it makes friends.
     * Before that, another's link opened into the running task is accepted and opens the chat.
     */
    @Test fun scannedInvitationPreviewIsAccepted() {
        val ben = Account(backend, "ben2@x.org")
        val cai = Account(backend, "cai2@x.org")
        enrol("ana2@x.org")
        // First a link opened into the running task, over home: accepting it opens the chat.
        val url = runBlocking { cai.api.createInvitation(CreateInvitationRequestDto("FRIEND")) }.url
        launch()
        waitUntil { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
        // Delivers the link as a new intent to the activity that is already running, instead of
        // starting a fresh one.
        scenario!!.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        waitFor("Cai2 wants to be friends")
        compose.onNodeWithText("Accept").performClick()
        waitUntil { compose.onAllNodesWithTag("conversation").fetchSemanticsNodes().isNotEmpty() }
        scenario!!.close()
        val link = runBlocking { ben.api.createInvitation(CreateInvitationRequestDto("FRIEND")) }.url
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Draws the link's QR code pixel by pixel into a 400 by 400 bitmap that the local camera
        // returns.
        LocalCamera.picture = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 400, 400).let { bits ->
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply {
                for (x in 0 until 400) for (y in 0 until 400) setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        try {
            open("nibi://invite?invitePane=scan")
            waitFor("Ben2 wants to be friends")
        } finally {
            // Cleared even if the wait fails, so later tests do not scan this picture.
            LocalCamera.picture = null
        }
        compose.onNodeWithText("Accept").performClick()
        waitUntil { relationship(me, ben.userId) == "FRIEND" }
    }

    /** Another account's group link shows the group; joining makes this account a member. */
    @Test fun groupLinkPreviewIsJoined() {
        val ben = Account(backend, "ben3@x.org")
        enrol("ana3@x.org")
        val group = runBlocking { ben.api.createGroup(CreateGroupRequestDto("Sketchers")) }.conversationId
        // The group's link, created by Ben, is the one this account opens.
        val link = runBlocking { ben.api.createGroupLink(group, CreateGroupInvitationRequestDto()) }.url
        open(link)
        waitFor("Sketchers")
        compose.onNodeWithText("Join the group").performClick()
        // Joining succeeded once the server lists this account among the group's members.
        waitUntil { me in backend.state.conversations.getValue(group).members }
    }

    /** The partnered screen (a partner's acceptance link) opens the direct conversation with the partner. */
    @Test fun partneredScreenOpensTheConversation() {
        val ben = Account(backend, "ben4@x.org")
        val api = enrol("ana4@x.org")
        val token = runBlocking { ben.api.createInvitation(CreateInvitationRequestDto("PARTNER")) }.token
        runBlocking {
            api.acceptInvitation(InvitationTokenRequestDto(token))
            // Removes any empty direct conversation between the two, so the check below starts
            // with none.
            api.deleteEmptyDirectConversation(CreateFriendRequestDto(ben.userId))
        }
        assertEquals("PARTNER" to null, relationship(me, ben.userId) to backend.state.directBetween(me, ben.userId))
        open("nibi://partnered?peerUserId=${ben.userId}&name=Ben")
        // Opening the partnered screen has to create the direct conversation on the server.
        waitUntil { backend.state.directBetween(me, ben.userId) != null }
    }
}
