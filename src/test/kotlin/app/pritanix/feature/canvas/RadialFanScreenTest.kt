package app.pritanix.feature.canvas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import app.pritanix.AppScreenTest
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool
import org.junit.Assert.assertEquals
import org.junit.Test

/** The canvas's fan, from the app's start: what is picked on it reaches the posted revision. */
class RadialFanScreenTest : AppScreenTest() {
    private fun tap(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    /** A pencil turned to on the wheel and dragged to the widest size draws a line; words in a free font on a barely-there box are written; both are posted as picked. */
    @Test fun aToolSizeAndFontPickedOnTheFanArePosted() {
        val conversationId = newPage("fan@x.org")
        compose.onNodeWithTag("centreTool").performClick()
        // Dragged one pitch along the wheel's arc, the pencil (next to the pen) comes to the middle and is taken up.
        compose.onNodeWithTag("wheel:brush:PENCIL").performTouchInput { swipe(center, center - Offset(64.dp.toPx(), 0f), 300) }
        // The size is dragged along its arc, from its top to past its right end.
        compose.onNodeWithTag("slider:BRUSH_SIZE").performTouchInput { swipe(center, centerRight + Offset(24f, 0f), 300) }
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        tap("wheel:write")
        tap("font:HANDWRITTEN")
        // A background brings the box's rows; the opacity, on the left half of the arc it shares with the padding, runs
        // out from the middle: dragged to the middle it stops short of see-through.
        tap("background:${Integer.toHexString(CanvasPalette.colors.first() as Int)}")
        compose.onNodeWithTag("slider:BOX_OPACITY").performTouchInput { swipe(center, centerRight + Offset(8f, 0f), 300) }
        // The fan folds to leave the page free for the words' spot.
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("canvas").performClick()
        compose.onNodeWithTag("words").performTextInput("Hello")
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithTag("post").performClick()

        val revision = awaitPosted(conversationId).revisions.single()
        val posted = RevisionCodec.decode(backend.state.blobs.getValue(revision.parts.getValue("delta")))!!
        val line = posted.strokes.single()
        assertEquals(Tool.PENCIL, line.tool)
        assertEquals(FanMaxWidth, line.width, 1e-4f)
        val words = posted.stickers.single().text!!
        assertEquals(TextFont.HANDWRITTEN, words.font)
        assertEquals(8, words.backgroundArgb!! ushr 24)
    }
}
