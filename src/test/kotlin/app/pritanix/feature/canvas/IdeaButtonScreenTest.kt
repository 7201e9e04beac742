package app.pritanix.feature.canvas

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import app.pritanix.AppScreenTest
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** From the app's start: the canvas's idea button rolls one of the ideas the server serves. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdeaButtonScreenTest : AppScreenTest() {
    @Test fun aNewPagesIdeaButtonShowsAServedIdea() {
        newPage("ida@x.org")
        // The app's start keeps the served ideas of the content language.
        idleUntil { app.filesDir.list().orEmpty().any { it.startsWith("drawing_ideas_") } }
        compose.onNodeWithContentDescription("Drawing idea").performClick()
        // The page is the group's, so the idea is one of the group's.
        val ideas = listOf("Our mascot on the day we all met", "A team flag everyone would salute", "The best pizza we have ever shared")
        compose.waitUntil(30_000) { ideas.any(::shown) }
        // It reads whole at the default 320 dp: none of it is cut off.
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNode(ideas.map(::hasText).reduce(SemanticsMatcher::or)).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertFalse(layouts.single().hasVisualOverflow)
    }
}
