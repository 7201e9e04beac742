package app.pritanix.settings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import app.pritanix.data.analytics.UsageSharingImpl
import app.pritanix.data.analytics.WorkManagerUsageScheduler
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.remote.dto.UpdateFcmTokenRequestDto
import app.pritanix.feature.conversations.Repositories
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 39: the settings screen's model against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsViewModelTest {
    private val backend = LocalBackend().start()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun aNewNameReachesTheServerAndSigningOutLeavesThisPhone() {
        val (api, store) = signedIn(context, backend, "ann@x.org")
        session = store
        val repos = Repositories(context, api, store)
        val model = SettingsViewModel(
            repos.identity, EntitlementRepositoryImpl(api, repos.preferences, Dispatchers.IO),
            UsageSharingImpl(repos.preferences, WorkManagerUsageScheduler(WorkManager.getInstance(context))),
            repos.outbox, repos.photos, repos.media, FirebaseAuth.getInstance(), api,
        )
        settle { !model.uiState.value.loading }
        assertEquals("Ann" to "ann@x.org", model.uiState.value.profile?.displayName to model.uiState.value.email?.email)
        // The admin console's entry shows only for an account with a role.
        assertNull(model.uiState.value.adminRole)

        // The draft is sent trimmed; a blank one is not sent at all.
        model.startEditingName()
        model.setNameDraft(" ")
        model.saveName()
        assertEquals(false, model.uiState.value.savingName)
        model.setNameDraft("  Annie ")
        model.saveName()
        settle { model.uiState.value.nameDraft == null }
        assertEquals("Annie", runBlocking { api.profile() }.displayName)

        // Signing out clears this device's push token on the server (job 6's clear).
        val device = runBlocking { store.enrollment()!!.deviceId }
        runBlocking { api.updateFcmToken(UpdateFcmTokenRequestDto("token-1")) }
        model.requestSignOut()
        model.confirmSignOut()
        settle { !model.uiState.value.signingOut }
        assertNull(runBlocking { store.enrollment() })
        assertNull(backend.state.devices.getValue(device).fcmToken)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
