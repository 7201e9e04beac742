package app.pritanix

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app's start: onboarding or home, nibi:// links, the terms and usage questions and the update offer (the widget's link: NewNotePapersScreenTest), with the real NibiApplication, MainActivity and the replacement server. */
class MainActivityTest : AppScreenTest() {
    /** A new installation starts on onboarding (its e-mail and password form). */
    @Test fun newUserStartsOnOnboarding() {
        launch()
        waitFor("Password")
    }

    /** An enrolled user lands on home, where the usage question is asked once. */
    @Test fun enrolledUserLandsOnHomeAndIsAskedAboutUsage() {
        enrol("home@x.org")
        launch()
        waitFor("Share usage figures")
        compose.onNodeWithText("Not now").performClick()
        waitGone("Share usage figures")
    }

    /** A nibi:// link opens its route (an unknown group link shows the join preview's refusal). */
    @Test fun nibiLinkOpensItsRoute() {
        enrol("link@x.org")
        open("nibi://join/abc123")
        waitFor("This link does not work.")
    }

    /** An account that has not accepted the terms is asked over the app; accepting records it on the server. */
    @Test fun termsQuestionIsAnsweredOnTheServer() {
        enrol("terms@x.org")
        val user = backend.state.users.getValue(backend.state.accounts.values.first { it.email == "terms@x.org" }.uid)
        user.termsAcceptedAt = null
        runBlocking { app.preferencesStore.edit { it.remove(AppPreferences.KEY_TERMS_ACCEPTED) } }
        launch()
        waitFor("Our terms have changed")
        compose.onNodeWithText("Accept").performClick()
        waitGone("Our terms have changed")
        assertNotNull(user.termsAcceptedAt)
    }

    /** A newer staging release is offered; confirming opens its download. From Play, Play's update is offered. */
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
            // Installed from Play, Play's check is asked instead; its offer opens the store listing.
            scenario!!.close()
            System.setProperty("app.play.update", "109")
            shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
            launch()
            waitFor("available in Google Play")
            compose.onNodeWithText("Update").performClick()
            assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        } finally {
            backend.server.dispatcher = routes
            System.clearProperty("app.play.update")
        }
    }
}
