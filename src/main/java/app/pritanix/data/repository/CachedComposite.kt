package app.pritanix.data.repository

import app.pritanix.data.media.MediaCache
import app.pritanix.domain.error.AppResult
import java.util.concurrent.CancellationException

/** Path of the cached composite for [revisionId] when the cache verifies it offline; null otherwise. */
internal suspend fun NoteRepositoryImpl.cachedCompositeLookup(revisionId: String): AppResult<String?> =
    runCatching { cache.verifiedOffline(MediaCache.revisionKey(revisionId, "composite"))?.path }
        .fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { e ->
                if (e is CancellationException) throw e
                AppResult.Failure(e.toDomainError())
            },
        )

/** Path of the cached note preview when the cache verifies it offline; null when not present. */
internal suspend fun NoteRepositoryImpl.cachedPreviewLookup(revisionId: String): AppResult<String?> =
    runCatching { cache.verifiedOffline(MediaCache.notePreviewKey(revisionId))?.path }
        .fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { e ->
                if (e is CancellationException) throw e
                AppResult.Failure(e.toDomainError())
            },
        )
