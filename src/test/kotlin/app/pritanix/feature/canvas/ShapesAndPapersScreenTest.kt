package app.pritanix.feature.canvas

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.spen.SPenLifecycleReceiver
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The canvas's papers, shapes and stylus, from the app's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapesAndPapersScreenTest : AppScreenTest() {
    /** A rectangle drawn and stretched by its handle, posted: the revision on the server holds the shape. */
    @Test fun aStretchedShapeIsPosted() {
        val conversationId = newPage("shapes@x.org") {}
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("wheel:shape").performScrollTo().performClick()
        compose.onNodeWithTag("shape:RECTANGLE").performScrollTo().performClick()
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("canvas").performTouchInput { swipe(percentOffset(0.3f, 0.3f), percentOffset(0.5f, 0.5f), 300) }
        compose.onNodeWithContentDescription("Stretch").performTouchInput { swipe(center, center + Offset(80f, 0f), 300) }
        val pageWidth = compose.onNodeWithTag("canvas").fetchSemanticsNode().size.width
        compose.onNodeWithTag("post").performClick()
        val note = awaitPosted(conversationId)
        // The shape is what the revision carries: a shape revision is format 5.
        assertEquals(5, note.revisions.single().formatVersion)
        // Drawn 0.2 of the 3:4 page wide and high, it goes as stretched: 80 px pulled out on each side, as tall as drawn.
        val shape = RevisionCodec.decode(backend.state.blobs.getValue(note.revisions.single().parts.getValue("delta")))!!.stickers.single()
        assertEquals(0.2f + 160f / pageWidth, shape.width, 0.03f)
        assertEquals(0.2f / 0.75f, shape.width / shape.aspectRatio, 0.01f)
    }

    /**
     * On a page of ruled paper, a click of the stylus button takes up the eraser, another
     * puts the pen back; the S Pen put back sends the page, on its paper.
     */
    @Test fun onRuledPaperTheStylusButtonSwapsTheEraserAndTheSPenPutBackSendsThePage() {
        val conversationId = newPage("stylus@x.org") {
            compose.onNodeWithContentDescription("Paper style").performClick()
            waitFor("Ruled")
            compose.onNodeWithText("Ruled").performClick()
            waitGone("Ruled")
        }
        for (tool in listOf("Eraser", "Pen")) {
            scenario!!.onActivity { activity ->
                for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_STYLUS_BUTTON_PRIMARY))
            }
            compose.waitUntil(10_000) {
                // A single click is known once no second one came in time.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                compose.onAllNodes(hasTestTag("centreTool") and hasText(tool)).fetchSemanticsNodes().isNotEmpty()
            }
        }
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        // The ruled paper is made while the page is open; the page can go once it is laid.
        idleUntil { compose.onAllNodes(hasTestTag("post") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        app.sendBroadcast(Intent(SPenLifecycleReceiver.ACTION).putExtra(SPenLifecycleReceiver.EXTRA_INSERTED, true))
        assertTrue(awaitPosted(conversationId).backgroundIsPaper)
    }
}
