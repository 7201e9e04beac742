package app.pritanix.feature.canvas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.revision.RevisionCodec
import org.junit.Assert.assertEquals
import org.junit.Test

/** The canvas's drawing surface from the app's start: the view zoomed by a pinch, then drawn on. */
class CanvasGesturesScreenTest : AppScreenTest() {
    /** After two fingers zoom the page twice about its middle, a line across the middle half lands on the page's middle quarter. */
    @Test fun aLineDrawnAfterAPinchLandsWhereThePageIsShown() {
        val conversationId = newPage("pinch@x.org")
        compose.onNodeWithTag("canvas").performTouchInput {
            val gap = Offset(width * 0.1f, 0f)
            pinch(center - gap, center - gap * 2f, center + gap, center + gap * 2f, 300)
        }
        compose.onNodeWithTag("canvas").performTouchInput { swipe(percentOffset(0.25f, 0.5f), percentOffset(0.75f, 0.5f), 300) }
        compose.onNodeWithTag("post").performClick()
        val revision = awaitPosted(conversationId).revisions.last()
        val points = RevisionCodec.decode(backend.state.blobs.getValue(revision.parts.getValue("delta")))!!.strokes.single().points
        assertEquals(0.375f, points.first().x, 0.01f)
        assertEquals(0.625f, points.last().x, 0.01f)
        assertEquals(0.5f, points.last().y, 0.01f)
    }
}
