package app.pritanix.feature.canvas

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import app.pritanix.AppScreenTest
import org.junit.Test

/** Issue 23 from the app's start: the canvas's idea button rolls one of the ideas the server serves. */
class IdeaButtonScreenTest : AppScreenTest() {
    @Test fun aNewPagesIdeaButtonShowsAServedIdea() {
        newPage("ida@x.org")
        // The app's start keeps the served ideas of the content language (job 46).
        idleUntil { app.filesDir.list().orEmpty().any { it.startsWith("drawing_ideas_") } }
        compose.onNodeWithContentDescription("Drawing idea").performClick()
        // The page is the group's, so the idea is one of the group's.
        compose.waitUntil(30_000) { listOf("Our mascot", "A team flag", "The best pizza").any(::shown) }
    }
}
