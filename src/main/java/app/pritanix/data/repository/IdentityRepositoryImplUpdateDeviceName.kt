package app.pritanix.data.repository

import app.pritanix.data.remote.dto.UpdateDeviceNameRequestDto
import app.pritanix.domain.error.AppResult
import java.util.concurrent.CancellationException

internal suspend fun IdentityRepositoryImpl.updateDeviceName(name: String): AppResult<Unit> =
    try {
        // The name is trimmed, so surrounding whitespace never reaches the server.
        api.updateDeviceName(UpdateDeviceNameRequestDto(name.trim(), 9))
        AppResult.Success(Unit)
    } catch (cause: Throwable) {
        // Cancellation is rethrown so the calling coroutine still stops; every other throwable
        // comes back as a Failure instead of escaping.
        if (cause is CancellationException) throw cause else AppResult.Failure(cause.toDomainError())
    }

internal suspend fun IdentityRepositoryImpl.sendPasswordReset(email: String): AppResult<Unit> =
    try {
        firebase.sendPasswordReset(email.trim())
        AppResult.Success(Unit)
    } catch (cause: Throwable) {
        if (cause is CancellationException) throw cause else AppResult.Failure(cause.toDomainError())
    }
