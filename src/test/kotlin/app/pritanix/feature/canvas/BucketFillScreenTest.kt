package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.RegionFill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The canvas's bucket from the app's start: a tap with the fill tool fills the region a line closes in, and it is posted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BucketFillScreenTest : AppScreenTest() {
    private val red = Color(RED)

    /** The colour the page shows at [x] of its width, [y] of its height (halfway down unless told). */
    private fun shown(x: Float, y: Float = 0.5f): Color {
        val page = compose.onNodeWithTag("canvas").captureToImage().toPixelMap()
        return page[(page.width * x).toInt(), (page.height * y).toInt()]
    }

    @Test fun theBucketFillsTheSideOfALineItIsTappedOnAndThePostCarriesTheFill() {
        val conversationId = newPage("bucket@x.org")
        // A line from top to bottom splits the page; then the bucket, tapped on its left.
        compose.onNodeWithTag("canvas").performTouchInput { swipe(topCenter, bottomCenter, 300) }
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("wheel:brush:FILL").performScrollTo().performClick()
        compose.onNode(hasContentDescription("#E53935")).performScrollTo().performClick()
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("canvas").performTouchInput { click(percentOffset(0.25f, 0.5f)) }
        // The region shows on the page once the fill has run; the right of the line stays paper.
        idleUntil(60_000) { shown(0.25f) == red && shown(0.75f) == Color.White }
        // The region is the page's left half, a rectangle: its corner is filled too, not rounded off.
        assertEquals(red, shown(0.05f, 0.05f))
        // The bucket on the line recolours the line.
        compose.onNodeWithTag("canvas").performTouchInput { click(center) }
        idleUntil(60_000) { shown(0.5f) == red }
        compose.onNodeWithTag("post").performClick()
        val revision = awaitPosted(conversationId).revisions.last()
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
