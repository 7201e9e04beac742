package app.pritanix.data.repository

import app.pritanix.data.remote.dto.DeviceListDto
import kotlinx.coroutines.flow.first

/** Reads the cached device-list DTO JSON and maps it to domain [Device]s, or `null` when nothing
 *  is cached / the payload can't be parsed. */
suspend fun IdentityRepositoryImpl.cachedDevices(): List<Device>? =
    runCatching {
        // Any read or decode failure yields null, just as when nothing is cached.
        preferences.devicesJson.first()?.let { toDomain(devicesJson.decodeFromString(DeviceListDto.serializer(), it)) }
    }.getOrNull()
