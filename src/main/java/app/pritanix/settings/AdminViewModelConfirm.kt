package app.pritanix.settings

import app.pritanix.data.remote.dto.UpdateFcmTokenRequestDto
import app.pritanix.data.repository.PushTokenRepositoryImpl
import app.pritanix.data.repository.toDomainError
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.push.FcmTokenSubmission
import java.util.concurrent.CancellationException

internal suspend fun PushTokenRepositoryImpl.pushFcmToken(fcmToken: String): AppResult<Unit> {
    // Not enrolled yet: there is no session to register the token for.
    if (session.enrollment() == null) return AppResult.Success(Unit)
    // Taken before the call and compared after it returns.
    val epoch = session.counter.get()
    return try {
        api.updateFcmToken(UpdateFcmTokenRequestDto(fcmToken = fcmToken))
        // The session changed while the call was in flight: leave the stored submission alone.
        if (session.counter.get() == epoch) {
            preferences.storeFcmSubmission(
                FcmTokenSubmission(
                    token = fcmToken,
                    registeredAtEpochMs = System.currentTimeMillis(),
                ),
            )
        }
        // Reported as success even when a session change kept the submission from being stored.
        AppResult.Success(Unit)
    } catch (e: Throwable) {
        // Cancellation is passed on, not turned into a domain failure.
        if (e is CancellationException) throw e
        AppResult.Failure(e.toDomainError())
    }
}
