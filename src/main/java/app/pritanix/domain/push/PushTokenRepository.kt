package app.pritanix.domain.push

import app.pritanix.domain.error.AppResult

/** This installation's push token as registered with the backend. */
interface PushTokenRepository {
    /** Registers the current push token for the signed-in installation. */
    suspend fun registerPush(): AppResult<Unit>
}
