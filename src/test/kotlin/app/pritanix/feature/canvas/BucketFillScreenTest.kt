package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.AppScreenTest
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.UpdateDeviceNameRequestDto
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.settings.settle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Job 23's bucket from the app's start: a tap with the fill tool fills the region a line closes in, and it is posted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BucketFillScreenTest : AppScreenTest() {
    private fun until(check: () -> Boolean) = compose.waitUntil(60_000) {
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        check()
    }

    private val red = Color(RED)

    /** The colour the page shows halfway down, at [x] of its width. */
    private fun shown(x: Float): Color {
        val page = compose.onNodeWithTag("canvas").captureToImage().toPixelMap()
        return page[(page.width * x).toInt(), page.height / 2]
    }

    @Test fun theBucketFillsTheSideOfALineItIsTappedOnAndThePostCarriesTheFill() {
        val api = enrol("bucket@x.org")
        val conversationId = runBlocking {
            // The phone reads revisions of format 9, as the app's own enrolment tells the server.
            api.advertiseRevisionFormat(UpdateDeviceNameRequestDto(maxRevisionFormatVersion = 9))
            api.createGroup(CreateGroupRequestDto("Fills"))
        }.conversationId
        open("nibi://conversation/$conversationId")
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("conversation.new-note").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("conversation.new-note").performClick()
        waitFor("Blank paper")
        compose.onNodeWithText("Blank paper").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("canvas").fetchSemanticsNodes().isNotEmpty() }
        // A line from top to bottom splits the page; then the bucket, tapped on its left.
        compose.onNodeWithTag("canvas").performTouchInput { swipe(topCenter, bottomCenter, 300) }
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("wheel:brush:FILL").performScrollTo().performClick()
        compose.onNodeWithTag("colour:ffe53935").performScrollTo().performClick()
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("canvas").performTouchInput { click(percentOffset(0.25f, 0.5f)) }
        // The region shows on the page once the fill has run; the right of the line stays paper.
        until { shown(0.25f) == red && shown(0.75f) == Color.White }
        // The bucket on the line recolours the line.
        compose.onNodeWithTag("canvas").performTouchInput { click(center) }
        until { shown(0.5f) == red }
        compose.onNodeWithTag("post").performClick()
        until { backend.state.notes.values.any { it.conversationId == conversationId } }
        // The outbox sends once the network is up: its worker runs as WorkManager runs it then.
        until {
            val sent = TestListenableWorkerBuilder.from(app, OutboxWorker::class.java)
                .setWorkerFactory(app.workManagerConfiguration.workerFactory).build().startWork()
            settle { sent.isDone }
            backend.state.notes.values.single { it.conversationId == conversationId }.revisions.isNotEmpty()
        }
        val revision = backend.state.notes.values.single { it.conversationId == conversationId }.revisions.last()
        val posted = RevisionCodec.decode(backend.state.blobs.getValue(revision.parts.getValue("delta")))!!
        // The fill holds the left of the page and stops at the line, which is restyled red.
        val fill: RegionFill = posted.fills.single()
        val row = fill.gridHeight / 2 * fill.gridWidth
        assertTrue(fill.covers(row + fill.gridWidth / 5) && !fill.covers(row + fill.gridWidth * 4 / 5))
        assertEquals(RED, fill.colorArgb)
        val restyle = posted.styles.single()
        assertEquals(RED to posted.strokes.single().strokeId, restyle.colorArgb to restyle.targetId)
    }

    private companion object {
        const val RED = 0xFFE53935.toInt()
    }
}
