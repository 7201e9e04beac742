package app.pritanix.data.repository

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.hilt.work.HiltWorker
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.pritanix.domain.drawing.StickerLibrary
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError

/**
 * Refresh of the server sticker library: a thin Worker maps the repository result to WorkManager's retry semantics
 * (offline / 5xx / 429 retry, other failures land on failure).
 */
@HiltWorker
internal class StickerLibraryWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val library: StickerLibrary,
) : CoroutineWorker(context, params) {

    /**
     * The injected StickerLibrary must be a StickerLibraryRepository, or the cast throws.
     */
    override suspend fun doWork(): Result =
        when (val result = (library as StickerLibraryRepository).refresh()) {
            is AppResult.Success -> Result.success()
            is AppResult.Failure -> when (val error = result.error) {
                // Offline, 429 and any status of 500 or above are retried. Every other error fails
                // permanently, so WorkManager stops rescheduling.
                DomainError.Offline -> Result.retry()
                is DomainError.Service -> if (error.status >= 500 || error.status == 429) Result.retry() else Result.failure()
                else -> Result.failure()
            }
        }
}
