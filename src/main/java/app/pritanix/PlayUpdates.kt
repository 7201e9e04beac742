package app.pritanix

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import java.util.concurrent.CancellationException

/**
 * Whether Play Store holds a newer app version. Any failure other than cancellation reads
 * as "no update".
 */
internal suspend fun AppUpdateManager.playHasUpdate(): Boolean = try {
    requestAppUpdateInfo().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
} catch (e: CancellationException) {
    // Rethrown so coroutine cancellation still propagates instead of being reported as no update.
    throw e
} catch (e: Exception) {
    false
}
