package app.pritanix.feature.canvas

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Lifecycle
import app.pritanix.AppScreenTest
import app.pritanix.stubs.camera.LocalCamera
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/** From the app's start: a new page from the camera (the camera stand-in), shot through a filter. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreenTest : AppScreenTest() {
    @After fun upright() {
        LocalCamera.orientation = ExifInterface.ORIENTATION_NORMAL
    }

    /**
     * "Take a photo" asks for the camera, and shows it once the permission was granted elsewhere (the settings page)
     * and the app comes back; an Artist filter is offered, not applied, without the tier; the zoom arc zooms and
     * resets; the shot taken through Mono (torch on) with the phone held turned, used and framed, is the page's
     * background upright and goes to the server in grey.
     */
    @Test fun aPhotoTakenThroughAFilterIsPostedAsThePagesBackground() {
        LocalCamera.orientation = ExifInterface.ORIENTATION_ROTATE_90
        val conversationId = newPage("camera@x.org", "Take a photo")
        waitFor("Taking a photo needs the camera.")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        scenario!!.moveToState(Lifecycle.State.STARTED)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        waitGone("Taking a photo needs the camera.")
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Take photo").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Warm").performClick()
        waitFor("Not now")
        compose.onNodeWithText("Not now").performClick()
        compose.onNodeWithContentDescription("Mono").performClick()
        compose.onNodeWithContentDescription("Torch").performClick()
        compose.onNodeWithContentDescription("Torch").assertIsSelected()
        // The zoom arc: a drag along it zooms the lens in, a double tap puts it back to 1×.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Zoom").fetchSemanticsNodes().isNotEmpty() }
        // Pressed on the arc (its apex 24 dp down, near the middle), dragged left.
        compose.onNodeWithContentDescription("Zoom").performTouchInput {
            swipe(Offset(centerX + 40f, 24.dp.toPx()), Offset(centerX - 120f, 24.dp.toPx()))
        }
        idleUntil { zoom() != "1.0×" }
        compose.onNodeWithContentDescription("Zoom").performTouchInput { doubleClick(Offset(centerX, 24.dp.toPx())) }
        idleUntil { zoom() == "1.0×" }
        compose.onNodeWithContentDescription("Take photo").performClick()
        idleUntil { shown("Use photo") }
        compose.onNodeWithText("Use photo").performClick()
        idleUntil { shown("Frame your photo") }
        // The cropper takes the shot: its "Use photo" once it is ready.
        idleUntil { compose.onAllNodes(hasText("Use photo") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Use photo").performClick()
        idleUntil { !shown("Frame your photo") }
        compose.onNodeWithTag("post").performClick()
        idleUntil { backend.state.notes.values.any { it.conversationId == conversationId && it.backgroundMediaId != null } }
        val note = backend.state.notes.values.single { it.conversationId == conversationId }
        val photo = backend.state.blobs.getValue(note.backgroundMediaId!!).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The stand-in camera's scene is orange over green; through Mono it is grey.
        val pixel = photo.getPixel(photo.width / 2, photo.height / 4)
        assertTrue(abs(Color.red(pixel) - Color.green(pixel)) < 8 && abs(Color.green(pixel) - Color.blue(pixel)) < 8)
        // Turned upright, the scene's grass is on the left and its sky on the right.
        val grass = Color.green(photo.getPixel(photo.width / 10, photo.height / 2))
        assertTrue(grass + 40 < Color.green(photo.getPixel(photo.width * 9 / 10, photo.height / 2)))
    }

    /** The zoom the arc shows. */
    private fun zoom() =
        compose.onNodeWithContentDescription("Zoom").fetchSemanticsNode().config.getOrNull(SemanticsProperties.StateDescription)
}
