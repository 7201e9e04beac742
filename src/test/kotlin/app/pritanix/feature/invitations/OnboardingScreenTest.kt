package app.pritanix.feature.invitations

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.pritanix.AppScreenTest
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Signing up and signing in on the onboarding screen, from the app's start. */
class OnboardingScreenTest : AppScreenTest() {
    private fun type(field: String, text: String) = compose.onNodeWithContentDescription(field).performTextInput(text)

    /** The server's user of [email], once one of its devices is enrolled. */
    private fun enrolledUser(email: String) = backend.state.users.getValue(backend.state.accounts.values.single { it.email == email }.uid)
        .also { user -> assertTrue(backend.state.devices.values.any { it.userId == user.userId }) }

    private fun waitForHome() = compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }

    /** A new user signs up, follows the mailed link, is enrolled under the chosen name and lands on home. */
    @Test fun newUserSignsUpFollowsTheLinkAndLandsOnHome() {
        launch()
        type("Your name", "Olive")
        type("Email", "olive@x.org")
        type("Password", "drawings1")
        compose.onNodeWithText("Create account").performClick()
        waitFor("Check your inbox")
        assertTrue(backend.mails.any { it.to == "olive@x.org" && it.kind == "verify" })
        backend.verifyEmail("olive@x.org")
        compose.onNodeWithText("I've confirmed it").performClick()
        waitForHome()
        assertEquals("Olive", enrolledUser("olive@x.org").displayName)
    }

    /** An existing account asks for a password reset mail, then signs in, gives its missing name and is enrolled. */
    @Test fun existingAccountResetsItsPasswordSignsInAndNamesItself() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pat@x.org", "drawings1")
        backend.verifyEmail("pat@x.org")
        FirebaseAuth.getInstance().signOut()
        launch()
        compose.onNodeWithText("Sign in").performClick()
        type("Email", "pat@x.org")
        compose.onNodeWithText("Forgot password?").performClick()
        waitFor("We sent a password reset link to pat@x.org")
        assertEquals("reset", backend.mails.last { it.to == "pat@x.org" }.kind)
        type("Password", "drawings1")
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        // The account has no display name yet: it is asked for one before this phone is enrolled, with no error yet.
        waitFor("Your name")
        assertFalse(shown("Enter your name."))
        type("Your name", "Pat")
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        waitForHome()
        assertEquals("Pat", enrolledUser("pat@x.org").displayName)
    }
}
