/*
 * Fetches the latest published release from the control-plane API on the injected IO dispatcher
 * and maps the response into the domain PublishedRelease.
 */
package app.pritanix.data.update

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.update.PublishedRelease
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Reads the latest published release from the backend.
 */
@Singleton
class ReleaseRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    @Named("io") val io: CoroutineDispatcher,
) {
    suspend fun checkForUpdate(): AppResult<PublishedRelease> = appResultOf(io) {
        // Only the version code, version name and environment are carried over from the response.
        api.latestRelease().let { PublishedRelease(it.versionCode, it.versionName, it.environment) }
    }
}
