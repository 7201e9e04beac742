package app.pritanix.data.repository

import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
internal class StickerRepositoryImpl @Inject constructor(
    val store: LocalStickerStore,
    @Named("io") private val io: CoroutineDispatcher,
) {
    /**
     * Runs the block on the io dispatcher, and any throwable it raises comes back as a Storage
     * failure instead.
     */
    suspend fun <T> attempt(block: () -> T): AppResult<T> = withContext(io) {
        try {
            AppResult.Success(block())
        } catch (t: Throwable) {
            AppResult.Failure(DomainError.Storage)
        }
    }

    /** Stores a sticker image a live peer sent, under its image id; bytes that do not decode are Malformed. */
    suspend fun savePeerImage(imageId: String, bytes: ByteArray): AppResult<Unit> {
        val bitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: return AppResult.Failure(DomainError.Malformed)
        return attempt { store.write(imageId, bitmap); Unit }
    }
}
