package app.pritanix.data.push

import app.pritanix.data.identity.awaitResult
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Removes this device's Firebase messaging token.
 */
@Singleton
class FirebasePushTokenReset @Inject constructor(
    val scheduler: WorkManagerPushTokenScheduler,
    val messaging: FirebaseMessaging,
) {
    /** Deletes the current messaging token, if any, and waits for the deletion to finish. */
    suspend fun rotate() {
        messaging.deleteToken().awaitResult()
    }
}
