package app.pritanix

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.sessionStore
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import app.pritanix.stubs.firebase.LocalMessaging
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2, 3, 4, 38, 43 and 44 from the app's start: the real NibiApplication, MainActivity and the replacement server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<NibiApplication>()
    private var session: SessionStore? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun messaging() {
        LocalMessaging.install(app)
        // Installed by hand (no store): the package manager names no installer, as on a device.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
        // A fresh installation unless the test enrols someone.
        FirebaseAuth.getInstance().signOut()
        runBlocking { app.sessionStore.edit { it.clear() } }
    }

    @After fun stop() {
        scenario?.close()
        signOut(session)
        runBlocking { app.sessionStore.edit { it.remove(SessionStore.KEY_INSTALLATION_ID) } }
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = compose.waitUntil(30_000) { shown(text) }

    private fun waitGone(text: String) = compose.waitUntil(30_000) { !shown(text) }

    /** Job 2: a new installation starts on onboarding (its e-mail and password form). */
    @Test fun newUserStartsOnOnboarding() {
        launch()
        waitFor("Password")
    }

    /** Jobs 2 and 44: an enrolled user lands on home, where the usage question is asked once. */
    @Test fun enrolledUserLandsOnHomeAndIsAskedAboutUsage() {
        session = signedIn(app, backend, "home@x.org").second
        launch()
        waitFor("Share usage figures")
        compose.onNodeWithText("Not now").performClick()
        waitGone("Share usage figures")
    }

    /** Job 3: a nibi:// link opens its route (an unknown group link shows the join preview's refusal). */
    @Test fun nibiLinkOpensItsRoute() {
        session = signedIn(app, backend, "link@x.org").second
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("nibi://join/abc123")).setPackage(app.packageName))
        waitFor("This link does not work.")
    }

    /** Job 38: the widget's tap link (a conversation and its note) opens the widget entry screen. */
    @Test fun widgetLinkOpensTheWidgetEntry() {
        val (api, store) = signedIn(app, backend, "widget@x.org")
        session = store
        val conversationId = runBlocking { api.createGroup(CreateGroupRequestDto("Widget")) }.conversationId
        val noteId = runBlocking { api.createNote(conversationId, CreateNoteRequestDto()) }.noteId
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("nibi://widget/$conversationId?noteId=$noteId")).setPackage(app.packageName))
        waitFor("From your widget")
    }

    /** Job 43: an account that has not accepted the terms is asked over the app; accepting records it on the server. */
    @Test fun termsQuestionIsAnsweredOnTheServer() {
        session = signedIn(app, backend, "terms@x.org").second
        val user = backend.state.users.getValue(backend.state.accounts.values.first { it.email == "terms@x.org" }.uid)
        user.termsAcceptedAt = null
        runBlocking { app.preferencesStore.edit { it.remove(AppPreferences.KEY_TERMS_ACCEPTED) } }
        launch()
        waitFor("Our terms have changed")
        compose.onNodeWithText("Accept").performClick()
        waitGone("Our terms have changed")
        assertNotNull(user.termsAcceptedAt)
    }

    /** Job 4: a newer staging release is offered; confirming opens its download. */
    @Test fun stagingReleaseIsOfferedAndDownloaded() {
        val routes = backend.server.dispatcher
        backend.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestUrl?.encodedPath == "/api/v1/app/latest") {
                    MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("""{"versionCode":109,"versionName":"1.9","environment":"STAGING"}""")
                } else routes.dispatch(request)
        }
        try {
            launch()
            waitFor("Version 1.9 is ready")
            compose.onNodeWithText("Update").performClick()
            waitGone("Version 1.9 is ready")
            assertEquals(backend.url + "api/v1/app/download", shadowOf(app).nextStartedActivity.dataString)
        } finally {
            backend.server.dispatcher = routes
        }
    }

    companion object {
        private lateinit var backend: LocalBackend

        // Before the application is made, so every base URL points at the replacement server.
        @BeforeClass @JvmStatic fun start() { backend = LocalBackend().start() }

        @AfterClass @JvmStatic fun shutdown() = backend.shutdown()
    }
}
