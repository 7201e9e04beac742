package app.pritanix.domain.media

import app.pritanix.domain.error.AppResult

/** Pictures stored on the backend and their local copies. */
interface MediaRepository {
    /** Uploads the picture at [localPath]; [isPaper] marks a note background. */
    suspend fun uploadImage(
        localPath: String,
        mimeType: String,
        width: Int,
        height: Int,
        isPaper: Boolean,
    ): AppResult<MediaObject>

    /** The path of a verified local copy of [mediaId], downloaded when there is none. */
    suspend fun localCopy(mediaId: String): AppResult<String>

    /** The path of a verified local copy of [mediaId], without downloading. */
    suspend fun cachedCopy(mediaId: String): AppResult<String>
}
