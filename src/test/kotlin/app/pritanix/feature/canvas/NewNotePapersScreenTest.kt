package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The canvas's papers from the app's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewNotePapersScreenTest : AppScreenTest() {
    /**
     * On the widget's entry screen, a custom paper colour made in the colour picker
     * and "Blank paper" open a page on it; posted, the note on the server has that paper.
     */
    @Test fun aCustomPaperChosenFromTheWidgetEntryIsPosted() {
        val api = enrol("papers@x.org")
        val conversationId = runBlocking { api.createGroup(CreateGroupRequestDto("Papers")) }.conversationId
        val noteId = runBlocking { api.createNote(conversationId, CreateNoteRequestDto()) }.noteId
        // A chat the server does not know is gone.
        open("nibi://widget/gone?noteId=$noteId")
        waitFor("This chat is no longer available")
        scenario!!.close()
        open("nibi://widget/$conversationId?noteId=$noteId")
        waitFor("Blank paper")
        waitFor("From your widget")
        compose.onNodeWithContentDescription("Custom colour").performClick()
        compose.onNodeWithTag("colourPicker:hex").performTextReplacement("3366CC")
        compose.onNodeWithTag("colourPicker:use").performScrollTo().performClick()
        waitGone("Use colour")
        compose.onNodeWithText("Blank paper").performClick()
        // The page shows the paper once it is open; a line is drawn on it.
        idleUntil {
            compose.onAllNodesWithTag("canvas").fetchSemanticsNodes().isNotEmpty() &&
                compose.onNodeWithTag("canvas").captureToImage().toPixelMap()[10, 10] == Color(0xFF3366CC)
        }
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        compose.onNodeWithTag("post").performClick()
        idleUntil { backend.state.notes.values.any { it.conversationId == conversationId && it.id != noteId } }
        assertEquals(0xFF3366CC.toInt(), backend.state.notes.values.single { it.conversationId == conversationId && it.id != noteId }.backgroundColor)
    }
}
