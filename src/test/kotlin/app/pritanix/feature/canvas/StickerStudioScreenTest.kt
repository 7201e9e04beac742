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
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import app.pritanix.AppScreenTest
import app.pritanix.data.repository.StickerLibraryWorker
import app.pritanix.data.revision.RevisionCodec
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 26 from the app's start: the sticker studio and library, reached from the canvas. */
class StickerStudioScreenTest : AppScreenTest() {
    /**
     * A photo cut out by tapping its subject is saved to the library and reaches the server; picked
     * from the library it goes onto a blank page, which can then be posted.
     */
    @Test fun aCutOutIsSavedToTheLibraryAndPlacedFromIt() {
        val photo = File(app.cacheDir, "photo.png")
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (y in 20 until 60) for (x in 20 until 60) setPixel(x, y, Color.RED)
            photo.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val conversationId = newPage("stickers@x.org")

        // Sticker tool, empty library: create one from a photo the picker hands back.
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("wheel:sticker").performScrollTo().performClick()
        waitFor("Create a sticker")
        compose.onNodeWithText("Create a sticker").performClick()
        compose.waitForIdle()
        scenario!!.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        // The photo is in (saving is open); a tap on its subject cuts it out, a step to undo.
        idleUntil { compose.onAllNodes(hasContentDescription("Save and use") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onRoot().performTouchInput { click(center) }
        idleUntil { compose.onAllNodes(hasContentDescription("Undo") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Save and use").onFirst().performClick()

        // Saved here, then pushed to the server as the library's sync worker does once online.
        idleUntil {
            runWorker(StickerLibraryWorker::class.java)
            backend.state.stickers.values.sumOf { it.size } == 1
        }

        // Picked from the library, the sticker is taken into hand (the library closes).
        compose.onNodeWithTag("wheel:sticker").performScrollTo().performClick()
        idleUntil { compose.onAllNodesWithContentDescription("Preview").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Preview").onFirst().performClick()
        idleUntil { compose.onAllNodesWithContentDescription("Preview").fetchSemanticsNodes().isEmpty() }
        // With a sticker in hand the blank page can be posted: the note's revision holds the sticker.
        compose.onNodeWithTag("post").performClick()
        val delta = backend.state.blobs.getValue(awaitPosted(conversationId).revisions.single().parts.getValue("delta"))
        assertEquals(1, RevisionCodec.decode(delta)!!.stickers.size)
    }
}
