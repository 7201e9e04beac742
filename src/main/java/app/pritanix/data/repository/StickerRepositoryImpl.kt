package app.pritanix.data.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.domain.drawing.StickerImage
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

    /** The path of the stored image [id], or null when there is none. */
    suspend fun localPath(id: String): AppResult<String?> = attempt { StickerStoreTask(this, id, 2)() as String? }

    /** The bytes of the stored image [id], or null when there is none. */
    suspend fun readImage(id: String): AppResult<ByteArray?> = attempt { StickerStoreTask(this, id, 3)() as ByteArray? }

    /** Stores image bytes received from elsewhere under [id], bounded to 1536 px. */
    suspend fun savePeerImage(id: String, bytes: ByteArray): AppResult<StickerImage> = attempt {
        // Accept up to 2 MiB and up to 8192 px on each side.
        if (bytes.size !in 1..2097152) throw IllegalArgumentException("Image is too large.")
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        // The first decode reads only the size and MIME type, without allocating pixels, so
        // unsupported or oversized images are rejected before a full decode.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (!LocalStickerStore.ACCEPTED_TYPES.contains(bounds.outMimeType) ||
            bounds.outWidth !in 1..8192 || bounds.outHeight !in 1..8192
        ) {
            throw IllegalArgumentException("Unreadable image.")
        }
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        // Largest power-of-two subsampling that keeps the longer side at 1536 px or more.
        val longestSide = Math.max(bounds.outWidth, bounds.outHeight)
        var sampleSize = 1
        while (longestSide / (sampleSize * 2) >= 1536) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw IllegalArgumentException("Unreadable image.")
        // The bitmap is scaled to at most 1536 px before being written under the given id.
        store.write(id, LocalStickerStore.bound(bitmap, 1536))
    }
}
