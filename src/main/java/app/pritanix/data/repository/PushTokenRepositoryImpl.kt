/*
 * Registers this device's messaging token with the backend and remembers the last submitted token
 * in preferences, so an unchanged token is not sent again. registerPushToken awaits the token on
 * the io dispatcher and calls pushFcmToken only when it differs from the stored submission.
 * pushFcmToken notes the session counter before the request and stores the token only if the
 * counter is the same afterwards. Errors become AppResult.Failure, while cancellation is rethrown
 * so the coroutine still stops.
 */
package app.pritanix.data.repository

import androidx.datastore.preferences.core.edit
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.awaitResult
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.UpdateFcmTokenRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.push.PushTokenRepository
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class PushTokenRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    val session: SessionStore,
    val messaging: FirebaseMessaging,
    val preferences: AppPreferences,
    @Named("io") val io: CoroutineDispatcher,
) : PushTokenRepository {

    override suspend fun registerPush(): AppResult<Unit> = registerPushToken()

    /** Registers this device's current messaging token, unless that very token was already submitted. */
    suspend fun registerPushToken(): AppResult<Unit> = withContext(io) {
        try {
            val token = messaging.token.awaitResult()
            // With no stored submission the comparison is null against the token, which is false,
            // so the token is pushed.
            if (preferences.fcmTokenSubmission.first()?.token == token) AppResult.Success(Unit) else pushFcmToken(token)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            AppResult.Failure(e.toDomainError())
        }
    }

    internal suspend fun pushFcmToken(fcmToken: String): AppResult<Unit> {
        // Not enrolled yet: there is no session to register the token for.
        if (session.enrollment() == null) return AppResult.Success(Unit)
        // This snapshot is compared with the counter after the request returns.
        val epoch = session.counter.get()
        return try {
            api.updateFcmToken(UpdateFcmTokenRequestDto(fcmToken = fcmToken))
            // The session changed while the call was in flight: leave the stored submission alone.
            if (session.counter.get() == epoch) {
                // The token and its submission time are written in one edit, so they stay paired.
                preferences.context.preferencesStore.edit {
                    it[AppPreferences.KEY_FCM_TOKEN] = fcmToken
                    it[AppPreferences.KEY_FCM_TOKEN_AT] = System.currentTimeMillis()
                }
            }
            // Success is returned even when the counter moved and nothing was stored; the next
            // registration then sends the token again.
            AppResult.Success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            AppResult.Failure(e.toDomainError())
        }
    }
}
