/*
 * Builds a Retrofit ControlPlaneApi by hand against a LocalBackend and checks that
 * HealthRepositoryImpl reports the server's status, the LOCAL environment's name and the backend's
 * URL.
 */
package app.pritanix.data.repository

import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.health.ServiceHealth
import app.pritanix.stubs.backend.LocalBackend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class HealthRepositoryTest {
    @Test fun reportsTheReplacementServerUp() = runBlocking {
        val backend = LocalBackend().start()
        try {
            // ignoreUnknownKeys lets the response carry fields the DTOs don't declare without
            // failing deserialization.
            val api = Retrofit.Builder().baseUrl(backend.url)
                .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
                .build().create(ControlPlaneApi::class.java)
            val health = HealthRepositoryImpl(api, AppEnvironment(AppEnvironmentId.LOCAL, null), Dispatchers.IO).check()
            assertEquals(AppResult.Success(ServiceHealth("ok", "LOCAL", backend.url)), health)
        } finally {
            // Shut down in finally, so a failed assertion does not leave the server running.
            backend.shutdown()
        }
    }
}
