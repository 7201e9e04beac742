package app.pritanix.feature.live

import app.pritanix.AppScreenTest
import app.pritanix.data.remote.dto.CreateLiveInviteRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.stubs.Account
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Jobs 35 and 37 from the app's start: the real NibiApplication, MainActivity and the replacement server. */
class LiveScreensTest : AppScreenTest() {
    /** Job 35: a live-invite link opens the join screen, which answers the invitation to draw on its note. */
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
}
