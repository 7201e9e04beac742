package app.pritanix.feature.live

import app.pritanix.AppScreenTest
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.feature.conversations.Peer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

/** Jobs 35 and 37 from the app's start: the real NibiApplication, MainActivity and the replacement server. */
class LiveScreensTest : AppScreenTest() {
    /** Job 35: a live-invite link opens the join screen, which answers the invitation to draw on its note. */
    @Test fun aLiveInviteLinkAnswersTheInvitation() {
        val ann = Peer(backend, "ann@x.org")
        val api = enrol("bob@x.org")
        val conversationId = runBlocking { api.acceptInvitation(InvitationTokenRequestDto(ann.friendInvitation())) }.conversationId!!
        val noteId = ann.call("POST", "api/v1/conversations/$conversationId/notes")["noteId"]!!.jsonPrimitive.content
        val offer = """{"noteId":"$noteId","offer":"v=0\r\na=x-local-peer:ann\r\n"}"""
        val inviteId = ann.call("POST", "api/v1/conversations/$conversationId/live-invites", offer)["inviteId"]!!.jsonPrimitive.content
        open("nibi://live-invite/$inviteId")
        compose.waitUntil(30_000) { synchronized(backend.state) { backend.state.liveInvites.getValue(inviteId).answer } != null }
    }
}
