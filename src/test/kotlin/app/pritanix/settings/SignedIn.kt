package app.pritanix.settings

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import app.pritanix.data.identity.Enrollment
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.VerificationEmailSender
import app.pritanix.data.identity.sessionStore
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.FirebaseAuthInterceptor
import app.pritanix.data.remote.dto.AcceptTermsRequestDto
import app.pritanix.di.ApiModule
import app.pritanix.di.AppModule
import app.pritanix.di.NetworkModule
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Signs up and enrolls each of [emails] on [backend] (as [Account]s); the last one is signed in through the app's own
 * accounts and session store, having accepted the terms, and the app's client is returned.
 */
internal fun signedIn(context: Context, backend: LocalBackend, vararg emails: String): Pair<ControlPlaneApi, SessionStore> = runBlocking {
    val environment = AppModule.provideAppEnvironment()
    val accounts = FirebaseAccounts(FirebaseAuth.getInstance(), VerificationEmailSender(environment))
    val session = SessionStore(context)
    // Whatever an earlier test left in the process-wide store is revoked first.
    session.markNeedsReauthentication(session.counter.get())
    // The app's own client, on the server that the setting names.
    val client = ApiModule.provideOkHttpClient(FirebaseAuthInterceptor(accounts, session, environment))
    val api = ApiModule.run { provideControlPlaneApi(provideRetrofit(client, NetworkModule.provideJson())) }
    emails.map { Account(backend, it) }.lastOrNull()?.let { last ->
        accounts.signIn(last.email, "secret1")
        session.saveEnrollment(Enrollment(FirebaseAuth.getInstance().currentUser!!.uid, last.userId, last.deviceId))
        api.acceptTerms(AcceptTermsRequestDto("1"))
    }
    api to session
}

/**
 * A fresh installation's session and preferences: the app's DataStores are process-wide singletons, so whatever
 * earlier tests stored in them is cleared.
 */
internal fun clearStores(context: Context) = runBlocking {
    for (store in listOf(context.sessionStore, context.preferencesStore)) store.edit { it.clear() }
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
