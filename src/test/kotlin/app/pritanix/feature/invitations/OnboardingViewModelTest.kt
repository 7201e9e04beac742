package app.pritanix.feature.invitations

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import androidx.datastore.preferences.core.edit
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.sessionStore
import app.pritanix.data.repository.PushTokenRepositoryImpl
import app.pritanix.feature.conversations.Repositories
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 19: a new user signs up on the onboarding screen's model, follows the mailed link and is enrolled. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingViewModelTest {
    private val backend = LocalBackend().start()
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        // The enrolment stored an installation id in the process-wide session store; later tests expect none.
        runBlocking { ApplicationProvider.getApplicationContext<Application>().sessionStore.edit { it.remove(SessionStore.KEY_INSTALLATION_ID) } }
        backend.shutdown()
    }

    @Test fun signUpVerifyAndEnroll() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val (api, store) = signedIn(context, backend)
        session = store
        // A fresh installation: nothing left in the process-wide session store by earlier tests.
        runBlocking { context.sessionStore.edit { it.clear() } }
        val repos = Repositories(context, api, store)
        val push = PushTokenRepositoryImpl(api, store, FirebaseMessaging.getInstance(), repos.preferences, repos.io)
        val model = OnboardingViewModel(repos.identity, push, AppEnvironment(AppEnvironmentId.LOCAL, null), null)

        model.onDisplayNameChange("Olive")
        model.onEmailChange("olive@x.org")
        model.onPasswordChange("drawings1")
        model.submit()
        settle { model.uiState.value.verifyingEmail == "olive@x.org" }
        settle { backend.mails.any { it.to == "olive@x.org" } }

        // Before the link is followed the address is not verified yet.
        model.checkVerified()
        settle { model.uiState.value.notVerifiedYet }
        backend.verifyEmail("olive@x.org")
        model.checkVerified()
        settle { model.uiState.value.registered }
        assertTrue(runBlocking { repos.identity.isRegistered.first() })
    }
}
