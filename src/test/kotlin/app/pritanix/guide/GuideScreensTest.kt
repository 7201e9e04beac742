package app.pritanix.guide

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.pritanix.AppScreenTest
import app.pritanix.data.guide.GuideProgressImpl
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.domain.guide.Guide
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** From the app's start: a guide card over the screen that reaches it, its stored progress, its replay. */
class GuideScreensTest : AppScreenTest() {
    override val guidesSeen get() = Guide.entries - Guide.CHAT

    /** A conversation's guide shows once the terms are settled, its hold step as the card does; skipping it stores the guide as seen. */
    @Test fun conversationGuideShowsAndSkipIsStored() {
        val api = enrol("gil@x.org")
        val conversationId = runBlocking { api.createGroup(CreateGroupRequestDto("Guides")) }.conversationId
        open("nibi://conversation/$conversationId")
        waitFor("Tap the plus to start a new note in this chat.")
        repeat(2) { compose.onNodeWithTag(GuideTags.PRIMARY).performScrollTo().performClick() }
        waitFor("Touch and hold a note to choose it for deleting.")
        compose.onNodeWithTag(GuideTags.SKIP).performClick()
        waitGone("Touch and hold a note to choose it for deleting.")
        compose.waitUntil(30_000) { Guide.CHAT in runBlocking { GuideProgressImpl(AppPreferences(app)).seen.first() } }
    }

    /** Settings' guides list shows a guide again, although it was seen; history's edit step names the newest version. */
    @Test fun seenGuideReplaysFromSettings() {
        enrol("rey@x.org")
        openSettings()
        compose.onNodeWithText("Guides").performScrollTo().performClick()
        waitFor("Go back through every version of a note.")
        compose.onNodeWithText("Go back through every version of a note.").performClick()
        // History's first step, on the card over settings, then its edit step.
        waitFor("Swipe sideways to move between versions of a note.")
        repeat(2) { compose.onNodeWithTag(GuideTags.PRIMARY).performScrollTo().performClick() }
        waitFor("Swipe down on the newest version to keep drawing on it.")
    }
}
