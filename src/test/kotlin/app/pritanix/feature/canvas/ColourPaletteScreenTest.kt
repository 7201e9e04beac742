package app.pritanix.feature.canvas

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.revision.RevisionCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** The canvas's colours from the app's start: the picker opened from the fan, a colour put into a palette and drawn with. */
class ColourPaletteScreenTest : AppScreenTest() {
    /** A colour typed into the picker goes into a new palette of the user's own, shows in the fan's row and draws the posted line. */
    @Test fun aColourMadeInThePickerJoinsAPaletteAndDrawsThePostedLine() {
        val conversationId = newPage("colours@x.org")
        compose.onNodeWithTag("centreTool").performClick()
        waitForTag("colour:more")
        compose.onNodeWithTag("colour:more").performClick()
        waitForTag("colourPicker:hex")
        compose.onNodeWithTag("colourPicker:hex").performTextReplacement("12AB34")
        compose.onNodeWithTag("colourPicker:add").performScrollTo().performClick()
        // The palette made for it is the user's own, on the wheel and in the picker.
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); shown("My palette") }
        compose.onNodeWithTag("colourPicker:use").performScrollTo().performClick()
        waitGone("Use colour")
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        compose.onNodeWithTag("post").performClick()
        val revision = awaitPosted(conversationId).revisions.last()
        val strokes = RevisionCodec.decode(backend.state.blobs.getValue(revision.parts.getValue("delta")))!!.strokes
        assertEquals(listOf(0xFF12AB34.toInt()), strokes.map { it.colorArgb })
    }
}
