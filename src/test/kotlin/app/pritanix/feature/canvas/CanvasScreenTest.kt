package app.pritanix.feature.canvas

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.pritanix.AppScreenTest
import org.junit.Test

/** Job 23 from the app's start: the canvas, opened from a conversation, draws and posts onto the replacement server. */
class CanvasScreenTest : AppScreenTest() {
    /** Job 23: a new page of blank paper, one line drawn by touch, posted: the note and its revision reach the server. */
    @Test fun aLineDrawnOnANewPageIsPostedToTheServer() {
        val conversationId = newPage("canvas@x.org")
        compose.onNodeWithTag("canvas").performTouchInput { swipe(centerLeft, centerRight, 300) }
        compose.onNodeWithTag("post").performClick()
        awaitPosted(conversationId)
    }
}
