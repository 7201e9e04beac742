// Stand-in for Google sign-in through Credential Manager (the Play services credential provider, not here):
// a androidx.credentials CredentialProvider that answers a "Sign in with Google" request with the local test
// Google account, if one is set (system property `app.google.account` = "email" or "email|Name", or
// [account] from code among the tests), and otherwise with NoCredentialException, i.e. no Google account on
// this device. The ID token it hands out is an unsigned JWT (issuer "local-google") that only the local
// backend's /auth/v1/google route accepts. The real googleid library parses it on the app's side.
// Credential Manager finds it through the manifest: a <service> carrying the meta-data
// androidx.credentials.CREDENTIAL_PROVIDER_KEY = app.pritanix.stubs.google.LocalGoogleSignIn.
package app.pritanix.stubs.google

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class LocalGoogleSignIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val audience = request.credentialOptions.firstNotNullOfOrNull {
            (it as? GetSignInWithGoogleOption)?.serverClientId ?: (it as? GetGoogleIdOption)?.serverClientId
        }
        val chosen = account ?: System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }?.let {
            it.substringBefore('|') to it.substringAfter('|', it.substringBefore('@'))
        }
        executor.execute {
            if (audience == null || chosen == null) {
                callback.onError(NoCredentialException("No Google account on this device"))
                return@execute
            }
            val (email, name) = chosen
            val credential = GoogleIdTokenCredential.Builder()
                .setId(email)
                .setDisplayName(name)
                .setIdToken(idToken(email, name, audience))
                .build()
            callback.onResult(GetCredentialResponse(CustomCredential(credential.type, credential.data)))
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Not supported here")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        const val PROPERTY = "app.google.account"
        const val ISSUER = "local-google"

        /** The test Google account (email to display name); null: none on this device. */
        @Volatile var account: Pair<String, String>? = null

        fun idToken(email: String, name: String, audience: String): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val header = buildJsonObject { put("alg", "none"); put("typ", "JWT") }
            val claims = buildJsonObject {
                put("iss", ISSUER); put("aud", audience); put("sub", "google-$email"); put("email", email); put("name", name)
            }
            return encoder.encodeToString(header.toString().toByteArray()) + "." + encoder.encodeToString(claims.toString().toByteArray()) + "."
        }
    }
}
