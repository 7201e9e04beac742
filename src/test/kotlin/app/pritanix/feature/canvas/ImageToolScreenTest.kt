package app.pritanix.feature.canvas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.AppScreenTest
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.UpdateDeviceNameRequestDto
import app.pritanix.settings.settle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Job 23's image tool from the app's start: a photo placed at a spot of the page and posted. */
class ImageToolScreenTest : AppScreenTest() {
    /** The Photo tool, a tap on the page, a photo from the picker: it is held there with its handles and posted with its picture. */
    @Test fun aPhotoPlacedAtATappedSpotIsPostedWithItsPicture() {
        val api = enrol("photos@x.org")
        val conversationId = runBlocking {
            // As the app's own enrolment does: this device reads revisions up to format 9 (pictures need 8).
            api.advertiseRevisionFormat(UpdateDeviceNameRequestDto(maxRevisionFormatVersion = 9))
            api.createGroup(CreateGroupRequestDto("Pictures"))
        }.conversationId
        val photo = File(app.cacheDir, "spot.png")
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            photo.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        open("nibi://conversation/$conversationId")
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("conversation.new-note").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("conversation.new-note").performClick()
        waitFor("Blank paper")
        compose.onNodeWithText("Blank paper").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("centreTool").fetchSemanticsNodes().isNotEmpty() }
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
        until { compose.onAllNodesWithContentDescription("Remove").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithTag("post").performClick()
        until { backend.state.notes.values.any { it.conversationId == conversationId } }
        until {
            val sent = TestListenableWorkerBuilder.from(app, OutboxWorker::class.java)
                .setWorkerFactory(app.workManagerConfiguration.workerFactory).build().startWork()
            settle { sent.isDone }
            backend.state.notes.values.single { it.conversationId == conversationId }.revisions
                .any { revision -> revision.parts.keys.any { it.startsWith("sticker-") } }
        }
    }

    /** Waits for [done], letting the app's main-thread steps run meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(30_000) {
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        done()
    }
}
