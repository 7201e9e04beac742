package app.pritanix.data.repository

import app.pritanix.data.media.StorageRejectedException
import app.pritanix.data.remote.ReauthenticationRequiredException
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.CancellationException

class ErrorMappingTest {
    /**
     * Builds the Retrofit HttpException a failed call would raise, with the given status and a raw
     * body.
     */
    private fun http(status: Int, body: String) = HttpException(Response.error<Unit>(status, body.toResponseBody()))

    @Test fun serviceErrorsKeepStatusAndEnvelopeCode() {
        assertEquals(DomainError.Service(409, "INSTALLATION_CONFLICT"),
            http(409, """{"error":{"code":"INSTALLATION_CONFLICT","message":"x"}}""").toDomainError())
        // A body that is not JSON still keeps the status, with a null code.
        assertEquals(DomainError.Service(500, null), http(500, "not json").toDomainError())
        // An envelope over 4096 bytes is not read.
        assertEquals(DomainError.Service(400, null),
            http(400, """{"error":{"code":"BIG","pad":"${"x".repeat(5000)}"}}""").toDomainError())
    }

    @Test fun otherFailuresMapByKind() {
        assertEquals(DomainError.Service(401, "REAUTHENTICATION_REQUIRED"), ReauthenticationRequiredException().toDomainError())
        // The same exception type maps by status: 413 becomes a Service error, while 429 becomes
        // Offline.
        assertEquals(DomainError.Service(413, "STORAGE_REJECTED"), StorageRejectedException(413).toDomainError())
        assertEquals(DomainError.Offline, StorageRejectedException(429).toDomainError())
        assertEquals(DomainError.Offline, IOException().toDomainError())
        assertEquals(DomainError.Malformed, SerializationException().toDomainError())
        // The Firebase collision is mapped to a 409 with the app's own EMAIL_IN_USE code, not
        // Firebase's error code.
        assertEquals(DomainError.Service(409, "EMAIL_IN_USE"),
            FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "in use").toDomainError())
        assertEquals(DomainError.Unknown, IllegalStateException().toDomainError())
    }

    /**
     * The test passes only if the cancellation escapes runBlocking; on the JVM,
     * kotlinx.coroutines' CancellationException is this same java.util.concurrent type.
     */
    @Test(expected = CancellationException::class)
    fun appResultOfLetsCancellationThrough() {
        runBlocking {
            // The IOException is caught and returned as Offline, so this call finishes normally
            // before the next one throws.
            assertEquals(AppResult.Failure(DomainError.Offline), appResultOf(Dispatchers.IO) { throw IOException() })
            appResultOf(Dispatchers.IO) { throw CancellationException() }
        }
    }
}
