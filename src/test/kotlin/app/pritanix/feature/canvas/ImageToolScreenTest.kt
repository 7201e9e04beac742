package app.pritanix.feature.canvas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import app.pritanix.AppScreenTest
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 23's image tool from the app's start: a photo placed at a spot of the page and posted. */
class ImageToolScreenTest : AppScreenTest() {
    /** The Photo tool, a tap on the page, a photo from the picker: it is held there with its handles and posted with its picture. */
    @Test fun aPhotoPlacedAtATappedSpotIsPostedWithItsPicture() {
        val photo = File(app.cacheDir, "spot.png")
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            photo.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val conversationId = newPage("photos@x.org")
        compose.onNodeWithTag("centreTool").performClick()
        compose.onNodeWithTag("wheel:image").performScrollTo().performClick()
        compose.onNodeWithTag("centreTool").performClick()

        // A tap on the page keeps the spot and opens the picker, which hands back the photo.
        compose.onNodeWithTag("canvas").performTouchInput { click(Offset(width * 0.3f, height * 0.3f)) }
        compose.waitForIdle()
        scenario!!.onActivity { activity ->
            val picker = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .first { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        idleUntil { compose.onAllNodesWithContentDescription("Remove").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithTag("post").performClick()
        assertTrue(awaitPosted(conversationId).revisions.single().parts.keys.any { it.startsWith("sticker-") })
    }
}
