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

/** Job 42 from the app's start: a guide card over the screen that reaches it, its stored progress, its replay. */
class GuideScreensTest : AppScreenTest() {
    override val guidesSeen get() = Guide.entries - Guide.CHAT

    /** A conversation's guide shows once the terms are settled; skipping it stores the guide as seen. */
    @Test fun conversationGuideShowsAndSkipIsStored() {
        val api = enrol("gil@x.org")
        val conversationId = runBlocking { api.createGroup(CreateGroupRequestDto("Guides")) }.conversationId
        open("nibi://conversation/$conversationId")
        waitFor("Tap the plus to start a new note in this chat.")
        compose.onNodeWithTag(GuideTags.SKIP).performClick()
        waitGone("Tap the plus to start a new note in this chat.")
        compose.waitUntil(30_000) { Guide.CHAT in runBlocking { GuideProgressImpl(AppPreferences(app)).seen.first() } }
    }

    /** Settings' guides list shows a guide again, although it was seen. */
    @Test fun seenGuideReplaysFromSettings() {
        enrol("rey@x.org")
        openSettings()
        compose.onNodeWithText("Guides").performScrollTo().performClick()
        waitFor("Your chats and the latest notes.")
        compose.onNodeWithText("Your chats and the latest notes.").performClick()
        // Home's first step, on the card over settings.
        waitFor("Tap the plus to add a friend, partner or group.")
    }
}
