/*
 * Registers the push token as background work and asks WorkManager to retry only when registration
 * fails because the device is offline.
 */
package app.pritanix.data.push

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.pritanix.data.repository.PushTokenRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.push.PushTokenRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class PushTokenWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted parameters: WorkerParameters,
    private val tokens: PushTokenRepository,
) : CoroutineWorker(appContext, parameters) {
    override suspend fun doWork(): Result = when (val result = (tokens as PushTokenRepositoryImpl).registerPushToken()) {
        is AppResult.Success -> Result.success()
        is AppResult.Failure -> {
            // Any other failure is reported as success, so WorkManager does not retry for that
            // error.
            if (result.error == DomainError.Offline) Result.retry() else Result.success()
        }
    }
}
