package app.pritanix.feature.canvas

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.revision.RevisionCodec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The canvas's drafts: a change the server refused is offered again when its note is reopened (from the
 * phone's cache: the server no longer gives the note), to restore onto the page or to discard.
 */
class RefusedRevisionScreenTest : AppScreenTest() {
    private lateinit var noteId: String

    private fun sendOutbox() = runWorker(OutboxWorker::class.java)

    /** A line posted onto an empty note that is deleted on the server before the outbox sends; the note reopened. */
    private fun reopenRefusedNote(email: String) {
        val api = enrol(email)
        val conversationId = runBlocking { api.createGroup(CreateGroupRequestDto("Refused")) }.conversationId
        noteId = runBlocking { api.createNote(conversationId, CreateNoteRequestDto()) }.noteId
        open("nibi://note/$noteId")
        waitForTag("canvas")
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("post") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("post").performClick()
        waitForTag("conversation.new-note")
        runBlocking { api.deleteNote(noteId) }
        sendOutbox()
        scenario?.close()
        open("nibi://note/$noteId")
        waitFor("Couldn't send some of your changes.")
    }

    private fun restoreOnServer() = synchronized(backend.state) { backend.state.notes.getValue(noteId).deleted = false }

    @Test fun aRestoredChangeIsPostedAgain() {
        reopenRefusedNote("restore@x.org")
        compose.onNodeWithText("Restore").performClick()
        waitGone("Couldn't send some of your changes.")
        // The line is back on the page as unsent work: posted again, it reaches the note.
        restoreOnServer()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("post") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("post").performClick()
        waitForTag("conversation.new-note")
        sendOutbox()
        val revision = backend.state.notes.getValue(noteId).revisions.single()
        val posted = RevisionCodec.decode(backend.state.blobs.getValue(revision.parts.getValue("delta")))!!
        assertEquals(1, posted.strokes.size)
    }

    @Test fun aDiscardedChangeIsNeverSent() {
        reopenRefusedNote("discard@x.org")
        compose.onNodeWithText("Discard").performClick()
        waitGone("Couldn't send some of your changes.")
        restoreOnServer()
        sendOutbox()
        assertTrue(backend.state.notes.getValue(noteId).revisions.isEmpty())
        assertTrue(compose.onAllNodes(hasTestTag("post") and isEnabled()).fetchSemanticsNodes().isEmpty())
    }
}
