package app.pritanix.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import app.pritanix.AppScreenTest
import app.pritanix.data.remote.dto.UpdateFcmTokenRequestDto
import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** From home: settings, the Artist paywall and the admin console, on the replacement server. */
class SettingsScreensTest : AppScreenTest() {
    @After fun unpaid() { Purchases.paidForTests = null }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun user(email: String) =
        backend.state.users.getValue(backend.state.accounts.values.first { it.email == email }.uid)

    /** A new name reaches the server; signing out returns to onboarding and clears this device's push token. */
    @Test fun nameAndSignOut() {
        val api = enrol("set@x.org")
        runBlocking { api.updateFcmToken(UpdateFcmTokenRequestDto("token-1")) }
        val device = runBlocking { session!!.enrollment()!!.deviceId }
        openSettings()
        click("Edit name")
        compose.onNode(hasSetTextAction()).performTextReplacement("  Annie ")
        click("Done")
        compose.waitUntil(30_000) { user("set@x.org").displayName == "Annie" }

        click("Account")
        waitFor("This device")
        click("Sign out")
        waitFor("Sign out on this phone?")
        compose.onAllNodesWithText("Sign out").onLast().performClick()
        waitFor("Password")
        assertNull(backend.state.devices.getValue(device).fcmToken)
    }

    /** The store stand-in answers unpaid; a store purchase shows Artist only once the server confirms it. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the 320 dp layout checks
    @Test fun artistShowsOnlyOnceTheServerConfirms() {
        enrol("art@x.org")
        openSettings()
        click("Get Artist")
        waitFor("Monthly")
        // At the default 320 dp width the plan's name keeps to one line.
        val layout = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText("Monthly", useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        assertEquals(1, layout.single().lineCount)
        compose.onAllNodesWithText("Become an Artist")[0].performScrollTo().performClick()
        waitFor("The purchase didn't go through.")

        Purchases.paidForTests = Long.MAX_VALUE
        compose.onAllNodesWithText("Become an Artist")[0].performScrollTo().performClick()
        waitGone("The purchase didn't go through.")
        compose.onNodeWithText("Restore purchases").performScrollTo().performClick()
        waitFor("There was nothing to restore.")
        assertFalse(shown("You're an Artist"))

        backend.recordPurchase("art@x.org", System.currentTimeMillis() + 86_400_000L)
        compose.onNodeWithText("Restore purchases").performScrollTo().performClick()
        waitFor("You're an Artist")
    }

    /** The console is offered only to an admin; an owner makes another person an admin on the server. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the 320 dp layout checks
    @Test fun adminConsoleOnlyForAnAdmin() {
        enrol("own@x.org", "bob@x.org")
        openSettings()
        waitFor("Get Artist")
        assertFalse(shown("Admin"))

        backend.makeOwner("own@x.org")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        waitFor("Admin")
        compose.onNodeWithText("Admin").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("bob")
        waitFor("bob@x.org")
        click("Bob")
        click("Make admin")
        waitFor("Make Bob an admin?")
        compose.onAllNodesWithText("Make admin").onLast().performClick()
        compose.waitUntil(30_000) { user("bob@x.org").role == "ADMIN" }
        // The Log tab is in reach at the default 320 dp width and lists the change.
        click("Log")
        waitFor("made Bob an admin")
    }

    /** The stylus settings: with an S Pen, what pulling it out does is kept. */
    @Test fun stylusEjectActionIsKept() {
        enrol("pen@x.org")
        shadowOf(app.packageManager).setSystemFeature("com.sec.feature.spen_usp", true)
        openSettings()
        compose.onNodeWithText("Stylus").performScrollTo().performClick()
        waitFor("S Pen ready")
        click("Do nothing")
        click("Open Nibi")
        waitGone("Do nothing")
    }
}
