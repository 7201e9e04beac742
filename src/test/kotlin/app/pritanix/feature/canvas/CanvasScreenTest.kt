package app.pritanix.feature.canvas

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Job 23 from the app's start: the canvas, opened from a conversation, draws and posts onto the replacement server. */
class CanvasScreenTest : AppScreenTest() {
    /** Job 23: a new page of blank paper, one line drawn by touch, posted: the note and its revision reach the server. */
    @Test fun aLineDrawnOnANewPageIsPostedToTheServer() {
        val api = enrol("canvas@x.org")
        val conversationId = runBlocking { api.createGroup(CreateGroupRequestDto("Sketches")) }.conversationId
        open("nibi://conversation/$conversationId")
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("conversation.new-note").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("conversation.new-note").performClick()
        waitFor("Blank paper")
        compose.onNodeWithText("Blank paper").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("canvas").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        compose.onNodeWithTag("post").performClick()
        awaitPosted(conversationId)
    }
}
