package app.pritanix.feature.canvas

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.AppScreenTest
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.settings.settle
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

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
        // The poster's steps answer on the main thread, which only runs when the test lets it.
        compose.waitUntil(30_000) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
            backend.state.notes.values.any { it.conversationId == conversationId }
        }
        // The outbox sends once the network is up: its worker runs as WorkManager runs it then.
        compose.waitUntil(30_000) {
            val sent = TestListenableWorkerBuilder.from(app, OutboxWorker::class.java)
                .setWorkerFactory(app.workManagerConfiguration.workerFactory).build().startWork()
            settle { sent.isDone }
            backend.state.notes.values.single { it.conversationId == conversationId }.revisions.isNotEmpty()
        }
    }
}
