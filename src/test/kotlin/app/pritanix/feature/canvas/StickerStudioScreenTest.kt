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
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.AppScreenTest
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.UpdateDeviceNameRequestDto
import app.pritanix.data.repository.StickerLibraryWorker
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.settings.settle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Job 26 from the app's start: the sticker studio and library, reached from the canvas. */
class StickerStudioScreenTest : AppScreenTest() {
    /**
     * A photo cut out by tapping its subject is saved to the library and reaches the server; picked
     * from the library it goes onto a blank page, which can then be posted.
     */
    @Test fun aCutOutIsSavedToTheLibraryAndPlacedFromIt() {
        val api = enrol("stickers@x.org")
        val conversationId = runBlocking {
            // This phone reads image stickers (revision format 8), as the app's own enrolment tells the server.
            api.advertiseRevisionFormat(UpdateDeviceNameRequestDto(maxRevisionFormatVersion = 9))
            api.createGroup(CreateGroupRequestDto("Cut-outs"))
        }.conversationId
        val photo = File(app.cacheDir, "photo.png")
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (y in 20 until 60) for (x in 20 until 60) setPixel(x, y, Color.RED)
            photo.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        open("nibi://conversation/$conversationId")
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("conversation.new-note").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("conversation.new-note").performClick()
        waitFor("Blank paper")
        compose.onNodeWithText("Blank paper").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("centreTool").fetchSemanticsNodes().isNotEmpty() }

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
        until { compose.onAllNodes(hasContentDescription("Save and use") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onRoot().performTouchInput { click(center) }
        until { compose.onAllNodes(hasContentDescription("Undo") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Save and use").onFirst().performClick()

        // Saved here, then pushed to the server as the library's sync worker does once online.
        until {
            run(StickerLibraryWorker::class.java)
            backend.state.stickers.values.sumOf { it.size } == 1
        }

        // Picked from the library, the sticker is taken into hand (the library closes).
        compose.onNodeWithTag("wheel:sticker").performScrollTo().performClick()
        until { compose.onAllNodesWithContentDescription("Preview").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Preview").onFirst().performClick()
        until { compose.onAllNodesWithContentDescription("Preview").fetchSemanticsNodes().isEmpty() }
        // With a sticker in hand the blank page can be posted: the note's revision holds the sticker.
        compose.onNodeWithTag("post").performClick()
        until { backend.state.notes.values.any { it.conversationId == conversationId } }
        val note = backend.state.notes.values.single { it.conversationId == conversationId }
        until {
            run(OutboxWorker::class.java)
            note.revisions.isNotEmpty()
        }
        val delta = backend.state.blobs.getValue(note.revisions.single().parts.getValue("delta"))
        assertEquals(1, RevisionCodec.decode(delta)!!.stickers.size)
    }

    /** Waits for [done], letting the app's main-thread steps run meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(30_000) {
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        done()
    }

    private fun run(worker: Class<out ListenableWorker>) {
        val done = TestListenableWorkerBuilder.from(app, worker)
            .setWorkerFactory(app.workManagerConfiguration.workerFactory).build().startWork()
        settle { done.isDone }
    }
}
