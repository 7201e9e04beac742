package app.pritanix.data.repository

import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.ServiceOrigins
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.health.ServiceHealth
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Asks the backend whether it is up, and reports it with the environment this build talks to.
 */
@Singleton
class HealthRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    val environment: AppEnvironment,
    @Named("io") val io: CoroutineDispatcher,
) {
    suspend fun check(): AppResult<ServiceHealth> = appResultOf(io) {
        ServiceHealth(api.health().status, environment.id.name, ServiceOrigins.service)
    }
}
