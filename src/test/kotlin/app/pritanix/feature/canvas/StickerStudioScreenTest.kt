package app.pritanix.feature.canvas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.repository.StickerLibraryWorker
import app.pritanix.data.revision.RevisionCodec
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** From the app's start: the sticker studio and library, reached from the canvas. */
class StickerStudioScreenTest : AppScreenTest() {
    /**
     * A photo cut out by tapping its subject is saved to the library and reaches the server; a second
     * is made from the library once it holds one, and one is picked from it. Each sticker in hand is
     * laid down as the next is taken or the pen chosen, so the page is posted with all three and a line.
     */
    @Test fun cutOutsAreSavedToTheLibraryPlacedFromItAndKeptWhenTheNextComes() {
        val photo = File(app.cacheDir, "photo.png")
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (y in 20 until 60) for (x in 20 until 60) setPixel(x, y, Color.RED)
            photo.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val conversationId = newPage("stickers@x.org")
        // The picker hands back the photo; a tap on its subject cuts it out (a step to undo), and the
        // sticker is saved, taken into hand and pushed to the server as the library's sync worker does.
        fun cutOut(saved: Int) {
            compose.waitForIdle()
            scenario!!.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            }
            idleUntil { compose.onAllNodes(hasContentDescription("Save and use") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onRoot().performTouchInput { click(center) }
            idleUntil { compose.onAllNodes(hasContentDescription("Undo") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithContentDescription("Save and use").onFirst().performClick()
            idleUntil {
                runWorker(StickerLibraryWorker::class.java)
                backend.state.stickers.values.sumOf { it.size } == saved
            }
        }

        // Sticker tool, empty library: create one.
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("wheel:sticker").performScrollTo().performClick()
        waitFor("Create a sticker")
        compose.onNodeWithText("Create a sticker").performClick()
        cutOut(1)
        // The library now holds one, and its sheet still offers to create another.
        compose.onNodeWithTag("wheel:sticker").performScrollTo().performClick()
        idleUntil { compose.onAllNodesWithContentDescription("Preview").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Create a sticker").performClick()
        cutOut(2)

        // Picked from the library, a sticker is taken into hand (the library closes).
        compose.onNodeWithTag("wheel:sticker").performScrollTo().performClick()
        idleUntil { compose.onAllNodesWithContentDescription("Preview").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Preview").onFirst().performClick()
        idleUntil { compose.onAllNodesWithContentDescription("Preview").fetchSemanticsNodes().isEmpty() }
        // With it still in hand, the pen is chosen and draws a line above it.
        compose.onNodeWithTag("wheel:brush:PEN").performScrollTo().performClick()
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("canvas").performTouchInput { swipe(percentOffset(0.1f, 0.1f), percentOffset(0.9f, 0.1f), 300) }
        compose.onNodeWithTag("post").performClick()
        val delta = backend.state.blobs.getValue(awaitPosted(conversationId).revisions.single().parts.getValue("delta"))
        val posted = RevisionCodec.decode(delta)!!
        assertEquals(3 to 1, posted.stickers.size to posted.strokes.size)
    }
}
