package app.pritanix.core.ui.nibi

import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * Device-local image decoder with in-flight de-duplication, cancellation safety,
 * and global concurrency limiting.
 *
 * Reference-counts waiters per key; only actually cancels the decode job
 * when every caller for that key has disappeared. All race-sensitive
 * decisions are made under a single lock ([cache]).
 *
 * A generation counter prevents stale cache publications when the generation
 * changes while decodes are in flight.
 */
object DecodedLocalImages {
    // Sized in bytes of decoded bitmap data.
    internal val cache = object : LruCache<String, ImageBitmap>(24 * 1024 * 1024) {
        // Budget is 24 MiB of pixel data; a 1024x1024 bitmap at 4 bytes per pixel is 4 MiB, so
        // about six fit.
        override fun sizeOf(key: String, value: ImageBitmap): Int = value.asAndroidBitmap().byteCount
    }
    internal val pending = ConcurrentHashMap<String, Decode>()
    private val decodeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * At most three decodes run at once; extra jobs suspend here.
     */
    private val decodeLimit = Semaphore(3)
    internal val cacheGeneration = AtomicLong(0)

    internal class Decode(val result: CompletableDeferred<ImageBitmap?>) {
        lateinit var job: Job
        // Changed only while holding the cache lock.
        var waiting: Int = 0
    }

    /** Start a new decode for [decodeKey], launching it in [decodeScope]. */
    private fun start(decodeKey: String): Decode {
        val decodeGeneration = cacheGeneration.get()
        val decode = Decode(CompletableDeferred())
        // The path is everything before the third-to-last '|'; the max dimension
        // is the field right after it, followed by two trailing fields.
        val lastPipe = decodeKey.lastIndexOf('|')
        val secondLastPipe = decodeKey.lastIndexOf('|', lastPipe - 1)
        val thirdLastPipe = decodeKey.lastIndexOf('|', secondLastPipe - 1)
        val path = if (thirdLastPipe >= 0) decodeKey.substring(0, thirdLastPipe) else decodeKey
        // For "a|b.jpg|512|x|y" the path is "a|b.jpg" and maxDim is 512; a non-numeric field falls
        // back to 1024.
        val maxDim = decodeKey.substring(thirdLastPipe + 1, secondLastPipe).toIntOrNull() ?: 1024
        decode.job = decodeScope.launch {
            val bitmap = if (decodeGeneration != cacheGeneration.get()) null else {
                decodeLimit.acquire()
                try {
                    // Checked again, since the generation may change while waiting for a permit.
                    if (decodeGeneration != cacheGeneration.get()) null else decodeLocal(maxDim, path)
                } finally {
                    decodeLimit.release()
                }
            }
            val published = synchronized(cache) {
                // Publishing under the same lock that load uses means a caller never misses both
                // the cache entry and the pending decode.
                if (decodeGeneration == cacheGeneration.get() && bitmap != null) {
                    cache.put(decodeKey, bitmap); true
                } else false
            }
            decode.result.complete(if (published) bitmap else null)
            // Removes only this decode, never a newer one for the same key.
            pending.remove(decodeKey, decode)
        }
        return decode
    }

    /**
     * Loads a decoded device-local image, returning the cached bitmap if present.
     * Multiple concurrent callers for the same [decodeKey] are de-duplicated
     * via reference counting; only the last caller cancels the underlying job.
     */
    suspend fun load(decodeKey: String): ImageBitmap? {
        val decode: Decode = synchronized(cache) {
            // Cache hits return here without counting as a waiter.
            cache.get(decodeKey)?.let { return it }
            val existing = pending[decodeKey]
                ?: start(decodeKey).let { pending.putIfAbsent(decodeKey, it) ?: it }
            existing.apply { waiting++ }
        }
        return try {
            decode.result.await()
        } finally {
            synchronized(cache) {
                // Only the last waiter to leave cancels, and only if the result is not yet
                // complete.
                if (--decode.waiting == 0 && !decode.result.isCompleted) {
                    decode.job.cancel()
                    pending.remove(decodeKey, decode)
                }
            }
        }
    }
}
