package app.pritanix.data.repository

import app.pritanix.data.media.StorageRejectedException
import app.pritanix.data.remote.ReauthenticationRequiredException
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import retrofit2.HttpException
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Only used here to parse error envelopes into a JSON tree. No envelope is decoded into a class.
 */
private val errorJson = Json { ignoreUnknownKeys = true }

/**
 * Runs [block] on [context] catching everything non-cancellation into an
 * [AppResult]. Cancellation **always propagates**.
 */
internal suspend fun <T> appResultOf(
    context: CoroutineContext,
    block: suspend () -> T,
): AppResult<T> = withContext(context) {
    try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // This catch must stay above the Throwable one. CancellationException is an
        // IllegalStateException, so otherwise it would become Failure(Unknown) and cancellation
        // would stop propagating.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
}

/**
 * A **pure** mapping at this boundary: `Throwable → DomainError`,
 * no framework types past the line.
 *
 * - **Service errors:** [HttpException] carries the HTTP status plus, when the
 *   backend sent Nibi's uniform envelope, the stable `error.code` — nothing of
 *   the service's wording leaves this layer ([HttpException.message] is never
 *   touched).
 * - **Connectivity:** [IOException] and Firebase's *network* failure →
 *   [DomainError.Offline]; Firebase `too-many-requests` → a synthetic
 *   429 [DomainError.Service]; a collision → 409 `EMAIL_IN_USE`; an invalid
 *   user or credentials → 401 `INVALID_LOGIN`.
 * - Malformed-but-reachable responses (a JSON/body mismatch) map to
 *   [DomainError.Malformed].
 * - **Cancellation is never mapped**: it must propagate (see [appResultOf]).
 */
internal fun Throwable.toDomainError(): DomainError = when (this) {
    is HttpException -> DomainError.Service(
        status = code(),
        code = runCatching {
            // use closes the error body whether or not parsing succeeds. No response or no body
            // gives a null code, and runCatching turns any parse failure into a null code, so the
            // status is still reported.
            response()?.errorBody()?.use { body ->
                // Envelopes are tiny (a few fields); cap the read ourselves and
                // give up on the code when the body is larger.
                val source = body.source()
                // request(4097) is true only when more than 4096 bytes are available, so a
                // 5000-byte body yields a null code. Otherwise the whole body is already buffered
                // for readUtf8.
                if (source.request(4096L + 1)) return@use null
                (errorJson.parseToJsonElement(source.buffer.readUtf8())
                    .jsonObject["error"] as? JsonObject)?.get("code")
                    ?.let { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }
            }
        }.getOrNull(),
    )
    is FirebaseNetworkException -> DomainError.Offline
    is FirebaseTooManyRequestsException ->
        DomainError.Service(status = 429, code = null)
    is FirebaseAuthUserCollisionException ->
        DomainError.Service(status = HttpURLConnection.HTTP_CONFLICT, code = "EMAIL_IN_USE")
    is FirebaseAuthWeakPasswordException ->
        DomainError.Service(status = HttpURLConnection.HTTP_BAD_REQUEST, code = "VALIDATION_ERROR")
    is FirebaseAuthInvalidUserException, is FirebaseAuthInvalidCredentialsException ->
        DomainError.Service(status = HttpURLConnection.HTTP_UNAUTHORIZED, code = "INVALID_LOGIN")
    is ReauthenticationRequiredException ->
        DomainError.Service(status = HttpURLConnection.HTTP_UNAUTHORIZED, code = "REAUTHENTICATION_REQUIRED")
    is SerializationException -> DomainError.Malformed
    is MissingPictureException -> DomainError.Storage
    // A client error other than a timeout or rate limit is a storage rejection;
    // every other status is treated as a connectivity failure.
    is StorageRejectedException ->
        if (status in HttpURLConnection.HTTP_BAD_REQUEST until HttpURLConnection.HTTP_INTERNAL_ERROR &&
            status != HttpURLConnection.HTTP_CLIENT_TIMEOUT &&
            status != 429
        ) {
            // For example, 403 or 413 become STORAGE_REJECTED, while 408, 429, 503 or any status
            // below 400 map to Offline.
            DomainError.Service(status = status, code = "STORAGE_REJECTED")
        } else DomainError.Offline
    is IOException -> DomainError.Offline
    else -> DomainError.Unknown
}
