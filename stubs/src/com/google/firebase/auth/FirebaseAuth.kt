// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served here): e-mail/password and
// Google-credential accounts kept by the local backend (stubs/.../backend, routes under /auth/v1/), ID tokens
// that backend accepts, sign-out, and the e-mail verification state. Only the members the app calls; every
// operation answers with an already-complete real gms Task (app.pritanix.stubs.CompletedTask).
package com.google.firebase.auth

import app.pritanix.stubs.firebase.AuthClient
import app.pritanix.stubs.CompletedTask
import com.google.android.gms.tasks.Task
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class FirebaseAuth private constructor() {

    /** The signed-in user, or null. Kept for the life of the process. */
    @Volatile var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = CompletedTask.run {
        signedIn(AuthClient.post("signIn", buildJsonObject { put("email", email); put("password", password) }))
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = CompletedTask.run {
        signedIn(AuthClient.post("signUp", buildJsonObject { put("email", email); put("password", password) }))
    }

    /** Takes a Google credential ([GoogleAuthProvider.getCredential]) to the backend, which makes or finds its account. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = CompletedTask.run {
        val idToken = (credential as? GoogleAuthCredential)?.idToken
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "Unsupported credential")
        signedIn(AuthClient.post("google", buildJsonObject { put("idToken", idToken) }))
    }

    fun sendPasswordResetEmail(email: String): Task<Void?> = CompletedTask.run {
        AuthClient.post("sendOobCode", buildJsonObject { put("requestType", "PASSWORD_RESET"); put("email", email) })
        null
    }

    fun signOut() {
        currentUser = null
    }

    private fun signedIn(session: JsonObject): AuthResult {
        val user = FirebaseUser(session)
        currentUser = user
        return object : AuthResult {
            override val user: FirebaseUser = user
        }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

/** The outcome of a sign-in or sign-up. */
interface AuthResult {
    val user: FirebaseUser?
}

/** The result of [FirebaseUser.getIdToken]. */
class GetTokenResult(val token: String?)

/** A signed-in account as the backend reported it; its ID token is renewed with the refresh token. */
class FirebaseUser internal constructor(session: JsonObject) {
    val uid: String = session.string("uid")!!
    var email: String? = session.string("email"); private set
    var displayName: String? = session.string("displayName"); private set
    var isEmailVerified: Boolean = session["emailVerified"]?.toString() == "true"; private set

    private var idToken: String = session.string("idToken")!!
    private var refreshToken: String = session.string("refreshToken")!!
    private var expiresAt: Long = expiry(session)

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = CompletedTask.run {
        synchronized(this) {
            if (forceRefresh || System.currentTimeMillis() >= expiresAt) {
                val session = AuthClient.post("token", buildJsonObject { put("refreshToken", refreshToken) })
                idToken = session.string("idToken")!!
                refreshToken = session.string("refreshToken")!!
                expiresAt = expiry(session)
                update(session)
            }
            GetTokenResult(idToken)
        }
    }

    /** Reads the account again, e.g. to see a verification done from the mailed link. */
    fun reload(): Task<Void?> = CompletedTask.run {
        update(AuthClient.get("lookup", currentToken()))
        null
    }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void?> = CompletedTask.run {
        update(AuthClient.post("update", buildJsonObject { put("displayName", request.displayName) }, currentToken()))
        null
    }

    fun sendEmailVerification(): Task<Void?> = CompletedTask.run {
        AuthClient.post("sendOobCode", buildJsonObject { put("requestType", "VERIFY_EMAIL") }, currentToken())
        null
    }

    private fun currentToken(): String = getIdToken(false).result.token!!

    private fun update(info: JsonObject) {
        info.string("email")?.let { email = it }
        if ("displayName" in info) displayName = info.string("displayName")
        info["emailVerified"]?.let { isEmailVerified = it.toString() == "true" }
    }

    private companion object {
        fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content

        // Renewed a minute before the backend would refuse it.
        fun expiry(session: JsonObject): Long =
            System.currentTimeMillis() + ((session["expiresIn"] as? JsonPrimitive)?.content?.toLongOrNull() ?: 3600) * 1000 - 60_000
    }
}
