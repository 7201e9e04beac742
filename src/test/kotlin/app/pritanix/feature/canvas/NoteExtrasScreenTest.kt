package app.pritanix.feature.canvas

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performCustomAccessibilityActionWithLabel
import app.pritanix.AppScreenTest
import app.pritanix.appGraph
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.penLine
import app.pritanix.publishLine
import app.pritanix.renderer.GpuCanvasProbeActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@OptIn(ExperimentalTestApi::class)
/** A note's history, from the app's start. */
class NoteExtrasScreenTest : AppScreenTest() {
    private fun offers(label: String) = SemanticsMatcher("offers $label") { node ->
        node.config.getOrElse(SemanticsActions.CustomActions) { emptyList() }.any { it.label == label }
    }

    /** A group of [email]'s holding one note drawn over [versions] saved versions; its conversation and note ids. */
    private fun groupWithNote(email: String, versions: Int): Pair<String, String> {
        val api = enrol(email)
        val notes = appGraph().notes as NoteRepositoryImpl
        return runBlocking {
            val me = session!!.enrollment()!!
            val group = api.createGroup(CreateGroupRequestDto("Team")).conversationId
            val note = (notes.create(group, null, 0xFFFFFF) as AppResult.Success).value
            repeat(versions) { n -> notes.publishLine(note.noteId, penLine(me.userId, me.deviceId, n), n) }
            group to note.noteId
        }
    }

    /** Opens the history of the note in [group] from its conversation. */
    private fun openHistory(group: String) {
        open("nibi://conversation/$group")
        compose.waitUntil(30_000) { compose.onAllNodes(offers("View history")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(offers("View history")).performCustomAccessibilityActionWithLabel("View history")
        waitFor("Swipe down to edit")
    }

    /** From a conversation, a note's history shows its versions, replays one, keeps GIFs for Artists and opens the newest to edit. */
    @Test fun noteHistoryReplaysGatesGifsAndOpensTheNewestToEdit() {
        // A replay needs the GPU canvas's pipelines, which start with the first GpuCanvasView of the process.
        Robolectric.buildActivity(GpuCanvasProbeActivity::class.java).setup()
        val (group, _) = groupWithNote("history@x.org", 2)
        openHistory(group)

        // Play draws the version's marks over the page, then closes by itself.
        compose.mainClock.autoAdvance = false
        // On the test's small screen the swipe hint lies over the button, so the click goes by its action.
        compose.onAllNodesWithContentDescription("Play")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(30_000) {
            // The rebuilt version answers on the main thread, which only runs when the test lets it.
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
            compose.mainClock.advanceTimeBy(100)
            compose.onAllNodesWithTag("history-replay").fetchSemanticsNodes().isNotEmpty()
        }
        compose.mainClock.advanceTimeBy(6_000)
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("history-replay").fetchSemanticsNodes().isEmpty() }
        compose.mainClock.autoAdvance = true

        // The billing stand-in answers unpaid: the GIF button tells of the Artist tier instead.
        compose.onNodeWithText("Make a GIF").performClick()
        waitFor("Save and share notes as animated GIFs")
        compose.onNodeWithText("Close").performClick()
        waitGone("Save and share notes as animated GIFs")

        // Bought on the server: the app's next start reads it, and an Artist's GIF of the versions is made and shared.
        backend.recordPurchase("history@x.org", System.currentTimeMillis() + 86_400_000L)
        scenario?.close()
        openHistory(group)
        idleUntil { runBlocking { appGraph().entitlements.artist.first().active } }
        compose.onNodeWithText("Make a GIF").performClick()
        compose.onNodeWithText("Versions").performClick()
        compose.onNodeWithText("Share").performClick()
        var chooser: Intent? = null
        idleUntil {
            chooser = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/gif", shared.type)
        val stream = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The provider's "gifs" path is the app's cache folder of the same name.
        assertEquals(listOf("${app.packageName}.files", "gifs"), listOf(stream.authority, stream.pathSegments[0]))
        val gif = File(app.cacheDir, stream.path!!.removePrefix("/")).readBytes()
        assertEquals("GIF89a", gif.copyOf(6).decodeToString())
        assertEquals(0x3B.toByte(), gif.last())

        compose.onNode(offers("Swipe down to edit")).performCustomAccessibilityActionWithLabel("Swipe down to edit")
        waitGone("Swipe down to edit")
    }
}
