package app.pritanix.data.repository

import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.getPreferencesStore
import app.pritanix.data.remote.dto.DeviceListDto
import app.pritanix.domain.error.AppResult
import java.util.concurrent.CancellationException

suspend fun IdentityRepositoryImpl.devices(): AppResult<List<Device>> =
    try {
        val response = api.listDevices()
        // Cache the raw DTO; a cache write failure shouldn't fail a live read.
        runCatching {
            val encoded = devicesJson.encodeToString(DeviceListDto.serializer(), response)
            preferences.context.getPreferencesStore().edit { it[PreferencesKeys.ENROLLED_DEVICES_JSON] = encoded }
        }
        // Reached only after the API call succeeded, whatever the cache write did.
        AppResult.Success(toDomain(response))
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of becoming a Failure in the
        // catch-all below.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
