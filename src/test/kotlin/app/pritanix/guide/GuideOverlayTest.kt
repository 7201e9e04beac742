/*
 * Composes GuideOverlay over a screen that reports it has reached the home guide. The
 * GuideViewModel behind it reads guide progress from AppPreferences and the terms from a
 * repository that talks to a backend created for each test. No card tagged guide.card may show at
 * first; accepting the terms through TermsQuestionViewModel must make the home guide showing and
 * bring its card up.
 */
package app.pritanix.guide

import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.designsystem.theme.NibiTheme
import app.pritanix.core.ui.guide.GuideReached
import app.pritanix.data.guide.GuideProgressImpl
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.TermsRepositoryImpl
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.domain.guide.Guide
import app.pritanix.settings.TermsQuestionViewModel
import app.pritanix.settings.clearStores
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The guide card of a reached screen is held back until the terms are settled. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuideOverlayTest {
    @get:Rule val compose = createComposeRule()
    private val backend = LocalBackend().start()
    /**
     * Set only once sign-in succeeds, so stop() passes null when the test failed before then.
     */
    private var session: SessionStore? = null

    @After fun stop() {
        // Signing out runs before the backend goes down.
        signOut(session)
        backend.shutdown()
    }

    @Test fun cardWaitsForTerms() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // No guide seen yet: earlier tests' progress is cleared.
        clearStores(context)
        val (api, store) = signedIn(context, backend, "gil@x.org")
        session = store
        val preferences = AppPreferences(context)
        val terms = TermsRepositoryImpl(api, preferences, Dispatchers.IO)
        val progress = GuideProgressImpl(preferences)
        // The model and the terms question share one terms repository, so accepting on one is seen
        // by the other.
        val guides = GuideViewModel(progress, terms)
        // Animations off: the card shows its still frame instead of looping.
        Settings.Global.putFloat(context.contentResolver, "animator_duration_scale", 0f)
        compose.setContent { NibiTheme { GuideOverlay(guides) { GuideReached(Guide.HOME) } } }

        compose.waitForIdle()
        // The unmerged tree is searched so the tag is found even where semantics merge into a
        // parent.
        assertTrue(compose.onAllNodesWithTag("guide.card", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        TermsQuestionViewModel(terms).accept()
        // Accepting must first make the home guide showing, then the tagged card must appear in
        // the tree.
        settle { guides.showing.value == Guide.HOME }
        settle { compose.onAllNodesWithTag("guide.card", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
