package app.pritanix.data.identity

import app.pritanix.core.ui.nibi.DecodedLocalImages
import app.pritanix.core.ui.nibi.OpeningPicture

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.FirebaseUser

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Account operations backed by the Firebase Android SDK.
 *
 * Sign-in and sign-up go through Firebase's email+password client. Verification and
 * password-reset mails are first requested from [VerificationEmailSender]; when that fails, the
 * matching Firebase mail is sent instead.
 */
@Singleton
class FirebaseAccounts @Inject constructor(
  val auth: FirebaseAuth,
  val verificationEmails: VerificationEmailSender,
) {

  suspend fun idToken(forceRefresh: Boolean): String {
    val user = auth.currentUser ?: throw AuthTokenException.NotSignedIn()
    val tokenResult = try {
      // With forceRefresh the token is fetched anew, so a disabled or deleted account fails here
      // instead of being carried on by a cached token.
      user.getIdToken(forceRefresh).awaitResult()
    } catch (e: CancellationException) {
      // Rethrown first so coroutine cancellation is not reported as an unavailable token.
      throw e
    } catch (e: Exception) {
      when (e) {
        // The account is gone or its credentials are no longer valid — the session is over.
        is FirebaseAuthInvalidUserException, is FirebaseAuthInvalidCredentialsException ->
          throw AuthTokenException.SessionInvalid("The Firebase session ended", e)

        // Everything else (network, service) means no token right now, not that the account is
        // gone.
        else -> throw AuthTokenException.Unavailable("A Firebase ID token could not be obtained right now", e)
      }
    }
    // A token without an error is not a token we can use — treat it as availability, not session.
    return tokenResult.token
      ?: throw AuthTokenException.Unavailable("A Firebase ID token could not be obtained right now", IllegalStateException("no token"))
  }

  suspend fun reload(): Boolean {
    val user = auth.currentUser ?: return false
    user.reload().awaitResult()
    // Read after reload so the verified flag reflects the refreshed account; this is false when
    // nobody is signed in.
    return auth.currentUser?.isEmailVerified == true
  }

  suspend fun signIn(email: String, password: String): Boolean =
    auth.signInWithEmailAndPassword(email, password).awaitResult().user?.isEmailVerified == true

  fun signOut() {
    auth.signOut()
    // A user's photos belong to the account that viewed them: drop the decoded bitmaps and any
    // warm-up in flight so the next signed-in user on this device never sees the last one's
    // pictures, and never shows an image whose decode straddled the sign-out.
    synchronized(DecodedLocalImages.cache) {
      // All four steps run under the cache lock, so no decode can add an entry between bumping the
      // generation and evicting.
      DecodedLocalImages.cacheGeneration.incrementAndGet()
      for (decode in DecodedLocalImages.pending.values) {
        // Waiters on a pending decode resume with null rather than waiting for a picture from the
        // signed-out account.
        decode.result.complete(null)
      }
      DecodedLocalImages.pending.clear()
      DecodedLocalImages.cache.evictAll()
    }
    // Drop any frozen opening picture too: it belongs to the last account.
    val handoff = OpeningPicture.handoffState
    // clear needs the note id, so it runs before handoffState is set to null.
    if (handoff != null) {
      OpeningPicture.clear(handoff.noteId)
    }
    OpeningPicture.handoffState = null
    OpeningPicture.handed = null
  }

  suspend fun signUp(email: String, password: String, displayName: String?) {
    // Throws IllegalStateException when the result holds no user, even though the account was
    // already created.
    val user = checkNotNull(auth.createUserWithEmailAndPassword(email, password).awaitResult().user)
    // The profile name is set before the verification mail goes out.
    user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(displayName).build()).awaitResult()
    sendVerification(user)
  }

  suspend fun sendVerification(account: FirebaseUser) {
    // A cached token is acceptable here; a null token throws IllegalStateException before any mail
    // is requested.
    val idToken = checkNotNull(account.getIdToken(false).awaitResult().token)
    if (verificationEmails.post("api/v1/accounts/firebase/verification-email", "{}", idToken)) return
    // The server did not send it: fall back to Firebase's own verification mail.
    account.sendEmailVerification().awaitResult()
  }

  suspend fun sendPasswordReset(email: String) {
    val body = buildJsonObject { put("email", email) }.toString()
    // No ID token is sent, so the caller need not be signed in.
    if (verificationEmails.post("api/v1/accounts/password-reset", body, null)) return
    try {
      // Firebase errors other than an unknown user still reach the caller.
      auth.sendPasswordResetEmail(email).awaitResult()
    } catch (_: FirebaseAuthInvalidUserException) {
      // An address without an account is not reported to the caller.
    }
  }
}

/** Suspends until the task completes, resuming with its result or failure and cancelling on cancel. */
internal suspend fun <T> Task<T>.awaitResult(): T = suspendCancellableCoroutine { continuation ->
  addOnSuccessListener { continuation.resume(it) }
  addOnFailureListener { continuation.resumeWithException(it) }
  // A cancelled task cancels the waiting coroutine, so the caller sees a CancellationException.
  addOnCanceledListener { continuation.cancel() }
}
