package app.pritanix.data.repository

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.photo.CanvasPhoto

/** Canvas photos kept on this device: import from a content uri, look up by id, delete. */
interface PhotoRepository {
    suspend fun import(uri: String): AppResult<CanvasPhoto>
    suspend fun path(photoId: String): AppResult<String?>
    suspend fun delete(photoId: String): AppResult<Unit>
}
