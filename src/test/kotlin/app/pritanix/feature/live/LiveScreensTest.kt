package app.pritanix.feature.live

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.pritanix.AppScreenTest
import app.pritanix.data.local.entity.CachedProfileEntity
import app.pritanix.data.remote.dto.CreateLiveInviteRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.di.DatabaseModule
import app.pritanix.stubs.Account
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Live screens from the app's start: the real NibiApplication, MainActivity and the replacement server. */
class LiveScreensTest : AppScreenTest() {
    /** A live-invite link opens the join screen, which answers the invitation to draw on its note. */
    @Test fun aLiveInviteLinkAnswersTheInvitation() {
        val ann = Account(backend, "ann@x.org")
        val api = enrol("bob@x.org")
        val inviteId = runBlocking {
            val conversationId = api.acceptInvitation(InvitationTokenRequestDto(ann.friendInvitation())).conversationId!!
            val noteId = ann.api.createNote(conversationId, CreateNoteRequestDto()).noteId
            ann.api.createLiveInvite(conversationId, CreateLiveInviteRequestDto(noteId = noteId, offer = "v=0\r\na=x-local-peer:ann\r\n")).inviteId
        }
        open("nibi://live-invite/$inviteId")
        compose.waitUntil(30_000) { synchronized(backend.state) { backend.state.liveInvites.getValue(inviteId).answer } != null }
    }

    /** From settings, the live diagnostic opens a session in the chat it shows, and stops it. */
    @Test fun theLiveDiagnosticOpensASessionInTheChat() {
        val ann = Account(backend, "dia@x.org")
        val api = enrol("dib@x.org")
        val conversationId = runBlocking {
            // The own profile the app's enrolment caches beside the session (enrol() writes only the session).
            val me = api.profile()
            DatabaseModule.provideDatabase(app).run {
                profileCacheDao().upsert(CachedProfileEntity("self", me.userId, me.displayName, me.device.deviceId, false, 0L, null, 0))
                close()
            }
            api.acceptInvitation(InvitationTokenRequestDto(ann.friendInvitation())).conversationId!!
        }
        openSettings()
        waitFor("Live diagnostic")
        compose.onNodeWithText("Live diagnostic").performScrollTo().performClick()
        waitFor("Dia, Dib")
        compose.onNodeWithText("Start").performScrollTo().performClick()
        var sessionId: String? = null
        compose.waitUntil(30_000) {
            sessionId = synchronized(backend.state) { backend.state.liveSessions.values.firstOrNull { it.conversationId == conversationId }?.id }
            sessionId != null
        }
        waitFor(sessionId!!)
        waitGone("IDLE")
        compose.onNodeWithText("Stop").performScrollTo().performClick()
        waitFor("IDLE")
    }
}
