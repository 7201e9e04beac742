/*
 * Refreshes peer profiles and their avatars in the background. When the input data holds a
 * non-blank userId, only that user is refreshed; otherwise it walks every id returned by
 * cachedPeerUserIds. For each user whose profile lookup succeeds with an avatar media id,
 * localCopy is requested for that media.
 */
package app.pritanix.data.push

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.data.repository.MediaRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.media.MediaRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class ProfileRefreshWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted parameters: WorkerParameters,
    private val identity: IdentityRepository,
    private val media: MediaRepository,
) : CoroutineWorker(appContext, parameters) {
    override suspend fun doWork(): Result {
        val singleUser = inputData.getString("userId")?.takeIf(String::isNotBlank)
        val users = if (singleUser != null) listOf(singleUser)
        else (identity as IdentityRepositoryImpl).cachedPeerUserIds()
        users.forEach { userId ->
            val profile = identity.peerProfile(userId)
            (profile as? AppResult.Success)?.value?.avatarMediaId?.let { mediaId ->
                (media as MediaRepositoryImpl).localCopy(mediaId)
            }
        }
        // Failed profile lookups are skipped silently, so this work always reports success.
        return Result.success()
    }
}
