package app.pritanix.settings

import android.content.Context
import android.os.Looper
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.identity.Enrollment
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.VerificationEmailSender
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.FirebaseAuthInterceptor
import app.pritanix.data.remote.dto.AcceptTermsRequestDto
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Signs up and enrolls each of [emails] on [backend]; the last one stays signed in, having accepted the terms, and its
 * client is returned.
 */
internal fun signedIn(context: Context, backend: LocalBackend, vararg emails: String): Pair<ControlPlaneApi, SessionStore> = runBlocking {
    val environment = AppEnvironment(AppEnvironmentId.LOCAL, null)
    val accounts = FirebaseAccounts(FirebaseAuth.getInstance(), VerificationEmailSender(environment))
    val session = SessionStore(context)
    // Whatever an earlier test left in the process-wide store is revoked first.
    session.markNeedsReauthentication(session.counter.get())
    val api = Retrofit.Builder().baseUrl(backend.url)
        .client(OkHttpClient.Builder().addInterceptor(FirebaseAuthInterceptor(accounts, session, environment)).build())
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build().create(ControlPlaneApi::class.java)
    for (email in emails) {
        accounts.signUp(email, "secret1", email.substringBefore('@').replaceFirstChar { it.uppercase() })
        backend.verifyEmail(email)
        val enrolled = api.enrollInstallation("Bearer ${accounts.idToken(false)}", EnrollmentRequestDto(email, "key", displayName = email.substringBefore('@').replaceFirstChar { it.uppercase() }))
        if (email == emails.last()) {
            session.saveEnrollment(Enrollment(FirebaseAuth.getInstance().currentUser!!.uid, enrolled.userId, enrolled.deviceId))
            api.acceptTerms(AcceptTermsRequestDto("1"))
        }
    }
    api to session
}

/** Leaves the process-wide session store revoked, as other tests expect to find it. */
internal fun signOut(session: SessionStore?) = runBlocking {
    session?.let { it.markNeedsReauthentication(it.counter.get()) }
}

/** Runs the main looper (where view models work) until [done] holds. */
internal fun settle(done: () -> Boolean) {
    repeat(3000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("did not settle")
}
