/*
 * Runs canvas-photo operations against LocalPhotoStore on the io dispatcher. Each call is wrapped
 * in runCatching, so any exception the store or the file system throws becomes
 * Failure(DomainError.Storage) and the original cause is dropped. import and crop pass back the
 * CanvasPhoto the store produces, while path and delete work on the File returned by fileOf.
 */
package app.pritanix.data.repository

import app.pritanix.data.photo.LocalPhotoStore
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.photo.CanvasPhoto
import app.pritanix.domain.photo.PhotoCrop
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/** File-backed canvas photos held by [LocalPhotoStore]; any failure maps to [DomainError.Storage]. */
@Singleton
class PhotoRepositoryImpl @Inject constructor(
    private val store: LocalPhotoStore,
    @Named("io") private val io: CoroutineDispatcher,
) : PhotoRepository {

    override suspend fun import(uri: String): AppResult<CanvasPhoto> = withContext(io) {
        runCatching { store.import_(uri) }.fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { AppResult.Failure(DomainError.Storage) },
        )
    }

    override suspend fun path(photoId: String): AppResult<String?> = withContext(io) {
        // If the id has no regular file behind it, such as a missing path or a directory, the
        // result is Success(null) rather than a failure.
        runCatching { store.fileOf(photoId).takeIf { it.isFile }?.path }.fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { AppResult.Failure(DomainError.Storage) },
        )
    }

    override suspend fun delete(photoId: String): AppResult<Unit> = withContext(io) {
        // File.delete reports a missing file by returning false, not by throwing, and that Boolean
        // is ignored here. So deleting an absent photo still gives Success(Unit).
        runCatching { store.fileOf(photoId).delete() }.fold(
            onSuccess = { AppResult.Success(Unit) },
            onFailure = { AppResult.Failure(DomainError.Storage) },
        )
    }

    /** Turns and crops [photoId] as [crop] says into a new photo (its frame baked in); the original goes. */
    suspend fun crop(photoId: String, crop: PhotoCrop): AppResult<CanvasPhoto> = withContext(io) {
        runCatching { store.crop(photoId, crop) }.fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { AppResult.Failure(DomainError.Storage) },
        )
    }
}
