package app.pritanix.feature.canvas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import app.pritanix.AppScreenTest
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.FrameStyle
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The canvas's frames from the app's start: a frame picked for a placed picture goes with it to the server. */
class FramesScreenTest : AppScreenTest() {
    /** A photo placed on the page in the Stamp frame picked beforehand, then the Polaroid frame picked on the fan, posted: the revision's picture is framed so. */
    @Test fun aFramePickedForAPlacedPictureIsPosted() {
        val photo = File(app.cacheDir, "framed.png")
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.GREEN)
            photo.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val conversationId = newPage("frames@x.org")
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("wheel:image").performScrollTo().performClick()
        // A frame picked before the picture comes is the one it takes.
        compose.onNodeWithText("Stamp").performScrollTo().performClick()
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("canvas").performTouchInput { click(Offset(width * 0.4f, height * 0.4f)) }
        compose.waitForIdle()
        scenario!!.onActivity { activity ->
            val picker = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .first { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        idleUntil { compose.onAllNodesWithContentDescription("Remove").fetchSemanticsNodes().isNotEmpty() }

        // The picture in hand takes the frame picked on the fan.
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithText("Stamp").assertIsSelected()
        compose.onNodeWithText("Polaroid").performScrollTo().performClick()
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("post").performClick()

        val revision = awaitPosted(conversationId).revisions.single()
        val picture = RevisionCodec.decode(backend.state.blobs.getValue(revision.parts.getValue("delta")))!!.stickers.single()
        assertEquals(FrameStyle.POLAROID, picture.frame!!.style)
        // The picture itself goes up as its own part of the revision.
        assertEquals(1, revision.parts.keys.count { it.startsWith("sticker-") })
    }
}
