package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.Tool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The canvas's undo, redo and drafts from the app's start, and its Artist gate for an unpaid user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CanvasDraftScreenTest : AppScreenTest() {
    /**
     * A page left and discarded keeps nothing; then an Artist tool is refused on the fan; two lines
     * are drawn, both undone, the first redone; the page is left (kept as a draft, its card in the
     * conversation naming its author, readable over the picture it shows), reopened from there and posted: the
     * server's revision holds that one pen line.
     */
    @Test fun undoRedoAndALeftDraftReachThePostedNote() {
        val conversationId = newPage("drafts@x.org")
        // A first line, left and discarded, leaves nothing behind.
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        compose.onNodeWithText("Back").performClick()
        waitFor("Save this note as a draft?")
        compose.onNodeWithText("Discard").performClick()
        newPageHere()

        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("locked:NEON").performScrollTo().performClick()
        waitFor("Nibi Artist")
        compose.onNodeWithText("Not now").performClick()
        compose.onNodeWithTag("centreTool").performClick()

        compose.onNodeWithTag("canvas").performTouchInput { swipe(topLeft, topRight, 300) }
        compose.onNodeWithTag("canvas").performTouchInput { swipe(bottomLeft, bottomRight, 300) }
        compose.onNodeWithTag("undo").performClick()
        compose.onNodeWithTag("undo").performClick()
        compose.onNodeWithTag("redo").performClick()
        compose.onNodeWithText("Back").performClick()
        waitFor("Save this note as a draft?")
        compose.onNodeWithText("Save").performClick()

        waitForTag("conversation.draft")
        // Its card names its author and shows the draft's picture: the white page, not the bare card.
        waitFor("You, in progress")
        compose.waitUntil(30_000) {
            compose.onNodeWithTag("conversation.draft").captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2] } == Color.White
        }
        // The label reads over that white picture.
        assertTrue(labelContrast(compose.onNodeWithText("You, in progress", useUnmergedTree = true)) >= 4.5f)
        compose.onNodeWithTag("conversation.draft").performClick()
        // The reopened page can be posted once its draft, with the line, is back on it.
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("post") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("post").performClick()
        val revision = awaitPosted(conversationId).revisions.single()
        val posted = RevisionCodec.decode(backend.state.blobs.getValue(revision.parts.getValue("delta")))!!
        assertEquals(listOf(Tool.PEN), posted.strokes.map { it.tool })
        assertTrue(posted.strokes.single().points.all { it.y < 0.5f })
    }
}
