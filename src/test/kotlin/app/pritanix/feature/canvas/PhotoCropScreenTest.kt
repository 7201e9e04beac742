package app.pritanix.feature.canvas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.pritanix.AppScreenTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** From the app's start: a photo picked for a new page, cropped and posted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCropScreenTest : AppScreenTest() {
    /** "Choose a photo" opens the picker; the photo it gives is cropped, framed on the frame wheel, used and posted as the page's background. */
    @Test fun aPhotoPickedForANewPageIsCroppedAndPostedAsItsBackground() {
        val photo = Uri.parse("content://app.pritanix.test/photo.png")
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
        val conversationId = pickForANewPage("photo@x.org", Activity.RESULT_OK, Intent().setData(photo))
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Use photo") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // The frame wheel, opened from the frame in use, gives the photo a white Polaroid band.
        compose.onNode(SemanticsMatcher("opens the frame wheel") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "No frame" }).performClick()
        compose.onNodeWithContentDescription("Polaroid").performClick()
        compose.onNodeWithContentDescription("Polaroid").assertIsSelected()
        compose.onNodeWithText("Use photo").performClick()
        waitGone("Use photo")
        // The page shows the photo while one draws: red in its middle, within the white frame.
        idleUntil { compose.onNodeWithTag("canvas").captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2] }.let { it.red > 0.9f && it.green < 0.1f && it.blue < 0.1f } }
        // The band's labels read on their buttons: the centre tool's, the disabled undo's, the enabled post's brighter.
        val undo = labelContrast(compose.onNodeWithTag("undo"))
        val post = labelContrast(compose.onNodeWithTag("post"))
        assertTrue(undo >= 4.5f && post > undo && labelContrast(compose.onNodeWithTag("centreTool")) >= 4.5f)
        compose.onNodeWithTag("post").performClick()
        idleUntil { backend.state.notes.values.any { it.conversationId == conversationId && it.backgroundMediaId != null } }
        val background = backend.state.notes.values.single { it.conversationId == conversationId }.backgroundMediaId!!
        val posted = backend.state.blobs.getValue(background).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Across the middle of the red photo runs its white band.
        assertTrue((0 until posted.width).map { posted.getPixel(it, posted.height / 2) }.any { Color.green(it) > 200 && Color.alpha(it) > 200 })
    }

    /** A picker closed without a photo: the page started for one is dropped and the conversation is back. */
    @Test fun aPickerClosedWithoutAPhotoLeavesTheNewPage() {
        pickForANewPage("nophoto@x.org", Activity.RESULT_CANCELED, null)
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("canvas").fetchSemanticsNodes().isEmpty() }
        waitForTag("conversation.new-note")
    }

    /** [email] opens a new page of a new group from "Choose a photo" and answers the system's picker with [result]. */
    private fun pickForANewPage(email: String, code: Int, result: Intent?): String {
        val conversationId = newPage(email, "Choose a photo")
        compose.waitUntil(30_000) {
            var asked = false
            scenario!!.onActivity { activity ->
                // Permission requests the app made on its start come first.
                val picker = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                    .firstOrNull { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" } ?: return@onActivity
                shadowOf(activity).receiveResult(picker.intent, code, result)
                asked = true
            }
            asked
        }
        return conversationId
    }
}
