// Part of the Firebase Auth stand-in (see com/google/firebase/auth/FirebaseAuth.kt): the HTTP calls to the
// local backend's account routes under /auth/v1/ (stubs/.../backend/AccountRoutes.kt), with the backend's
// refusals turned into the Firebase exceptions the app's error mapping expects.
package app.pritanix.stubs.firebase

import app.pritanix.core.environment.ServiceOrigins
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal object AuthClient {
    private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()

    fun post(path: String, body: JsonObject, idToken: String? = null): JsonObject =
        send(Request.Builder().post(body.toString().toRequestBody("application/json".toMediaType())), path, idToken)

    fun get(path: String, idToken: String): JsonObject = send(Request.Builder().get(), path, idToken)

    private fun send(builder: Request.Builder, path: String, idToken: String?): JsonObject {
        // Requests go to the app's own service origin under auth/v1/, not to the Google Identity
        // Toolkit endpoints that the real Firebase Auth SDK calls.
        val request = builder.url(ServiceOrigins.service + "auth/v1/" + path)
            .apply { if (idToken != null) header("Authorization", "Bearer $idToken") }
            .build()
        val (code, text) = try {
            client.newCall(request).execute().use { it.code to it.body!!.string() }
        } catch (e: IOException) {
            throw FirebaseNetworkException("A network error has occurred: ${e.message}")
        }
        val json = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrDefault(JsonObject(emptyMap()))
        if (code in 200..299) return json
        val error = json["error"]?.jsonObject?.get("code")?.jsonPrimitive?.content ?: "HTTP_$code"
        throw when {
            code == 429 -> FirebaseTooManyRequestsException("Too many requests")
            error == "EMAIL_EXISTS" -> FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            error == "WEAK_PASSWORD" -> FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.", "Password should be at least 6 characters")
            // INVALID_EMAIL gets the code ERROR_INVALID_CREDENTIAL here, where the real Firebase
            // Auth SDK reports ERROR_INVALID_EMAIL.
            error == "INVALID_LOGIN_CREDENTIALS" || error == "INVALID_EMAIL" || error == "INVALID_IDP_RESPONSE" ->
                FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is incorrect, malformed or has expired.")
            error == "USER_NOT_FOUND" || error == "EMAIL_NOT_FOUND" || code == 401 ->
                FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
            code >= 500 -> FirebaseException("Internal error: $error")
            else -> FirebaseAuthException("ERROR_$error", error)
        }
    }
}
