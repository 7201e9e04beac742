/*
 * Sends ControlPlaneApi calls through an OkHttp client whose only interceptor is
 * FirebaseAuthInterceptor, against the replacement server. The order matters. With no enrolled
 * device, a call fails before anything is sent. After enrolling with an explicit bearer header and
 * saving the enrollment, calls succeed. After the saved device id is changed to one the server
 * does not know, the server's rejection reaches the caller and the session's enrollment is
 * cleared.
 */
package app.pritanix.data.remote

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.identity.Enrollment
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.VerificationEmailSender
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseAuthInterceptorTest {
    private val backend = LocalBackend().start()

    @After fun stop() = backend.shutdown()

    @Test fun requestsCarryTheTokenAndEnrolledDeviceAndARevokedDeviceEndsTheSession() = runBlocking {
        val environment = AppEnvironment(AppEnvironmentId.LOCAL, null)
        val accounts = FirebaseAccounts(FirebaseAuth.getInstance(), VerificationEmailSender(environment))
        accounts.signUp("ann@x.org", "secret1", "Ann")
        // The replacement server marks the new address verified.
        backend.verifyEmail("ann@x.org")
        val session = SessionStore(ApplicationProvider.getApplicationContext())
        // Whatever an earlier test left in the process-wide store is revoked first.
        session.markNeedsReauthentication(session.counter.get())
        // The auth interceptor is the only one on the client.
        val client = OkHttpClient.Builder().addInterceptor(FirebaseAuthInterceptor(accounts, session, environment)).build()
        val api = Retrofit.Builder().baseUrl(backend.url).client(client)
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build().create(ControlPlaneApi::class.java)

        // Without an enrolled device nothing is sent.
        try { api.profile(); fail() } catch (_: ReauthenticationRequiredException) {}

        val token = accounts.idToken(false)
        // The enrollment call carries its own Bearer header, built from the account's ID token.
        val enrolled = api.enrollInstallation("Bearer $token", EnrollmentRequestDto("install-1", "key", displayName = "Ann"))
        // Saves the Firebase uid with the user and device ids the server returned.
        session.saveEnrollment(Enrollment(FirebaseAuth.getInstance().currentUser!!.uid, enrolled.userId, enrolled.deviceId))
        // Now the call goes through and returns the name given at enrollment.
        assertEquals("Ann", api.profile().displayName)

        // The server no longer knows the device: the session is marked for reauthentication.
        session.saveEnrollment(Enrollment(FirebaseAuth.getInstance().currentUser!!.uid, enrolled.userId, "gone"))
        // The rejection surfaces as an HttpException, and the enrollment reads null afterwards.
        try { api.profile(); fail() } catch (_: retrofit2.HttpException) {}
        assertNull(session.enrollment())
    }
}
