/*
 * These private suspend helpers each act on a chosen index. Two change wheel state only while no
 * turn is in progress. One renders a paper texture to a PNG file in the cache directory, and one
 * decodes an image shrunk and turned by quarter turns, both on the IO dispatcher. The last two
 * update the remote configuration manager only while its epoch still equals the index, and they
 * release the guard for that index in finally either way.
 */
package app.pritanix.feature.canvas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.pritanix.core.drawing.PaperTextureRenderer
import app.pritanix.domain.drawing.PaperPreset
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigManager
import com.revenuecat.purchases.common.remoteconfig.RemoteConfiguration
import java.io.File
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.use

private suspend fun turnWhenIdle(turning: MutableState<Boolean>, turnTo: (Int) -> Unit, chosenIndex: Int) {
    if (!turning.value) turnTo(chosenIndex)
}

private suspend fun setHexLabel(turning: MutableState<Boolean>, label: MutableState<String>, chosenIndex: Int) {
    // Only the low 24 bits are kept, so 0x12ABCDEF becomes "#ABCDEF".
    if (!turning.value) label.value = "#%06X".format(chosenIndex and 0xFFFFFF)
}

private suspend fun renderPaperFile(context: Context, preset: PaperPreset, chosenIndex: Int): File =
    withContext(Dispatchers.IO) {
        val paperBitmap = PaperTextureRenderer.render(preset, chosenIndex, 1200, 1600)
        try {
            File(context.cacheDir, "paper-${UUID.randomUUID()}.png").also { file ->
                file.outputStream().use { paperBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        } finally {
            // The bitmap is recycled whether or not the PNG write succeeds; the returned File is
            // what the caller keeps.
            paperBitmap.recycle()
        }
    }

private suspend fun decodeRotatedImage(path: String, chosenIndex: Int): Pair<Int, ImageBitmap>? =
    withContext(Dispatchers.IO) {
        // Any exception during decoding makes the result null rather than propagating.
        runCatching {
            // The first pass reads only the dimensions, with no pixel memory.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            val maxSide = maxOf(bounds.outWidth, bounds.outHeight)
            // The sample doubles while the halved side stays at least 1600; for 5000 the sample
            // becomes 2, giving about 2500.
            while (maxSide / (sample * 2) >= 1600) sample *= 2
            val bitmap = BitmapFactory.decodeFile(
                path,
                BitmapFactory.Options().apply { inSampleSize = sample },
            ) ?: return@runCatching null
            // Index 0 keeps the decoded bitmap, and index 1 turns it 90 degrees.
            val orientedBitmap = if (chosenIndex == 0) {
                bitmap
            } else {
                Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    Matrix().apply { postRotate(chosenIndex * 90f) },
                    true,
                )
            }
            chosenIndex to orientedBitmap.asImageBitmap()
        }.getOrNull()
    }

private suspend fun releaseConfigIfCurrent(manager: RemoteConfigManager, chosenIndex: Int, document: RemoteConfiguration) =
    try {
        synchronized(manager.cacheLock) {
            // A call whose epoch is stale writes nothing.
            if (manager.epoch.get() == chosenIndex) manager.persist(null, document, null, null)
        }
    } finally {
        manager.releaseGuardIfOwned(chosenIndex)
    }

private suspend fun refreshConfigIfCurrent(manager: RemoteConfigManager, chosenIndex: Int, conditionalAt: Date?) =
    try {
        synchronized(manager.cacheLock) {
            if (manager.epoch.get() != chosenIndex) return@synchronized
            manager.lastRefreshedAt = Date()
            manager.lastRefreshAttemptAt = null
            manager.hasCommittedInitialConfig = true
            // The cached state is written to disk first, and the in-memory interaction changes
            // only if that write succeeds.
            if (conditionalAt != null) {
                manager.diskCache.read()?.let { persisted ->
                    // Re-stamp the cached state with the conditional fetch time.
                    val updated = persisted.copy(lastVerifiedAtMs = conditionalAt.time)
                    val diskCache = manager.diskCache
                    synchronized(diskCache.interactions) {
                        if (diskCache.writeToDisk(updated)) {
                            diskCache.currentInteraction = updated
                            diskCache.bounded = true
                        }
                    }
                }
            }
        }
    } finally {
        manager.releaseGuardIfOwned(chosenIndex)
    }
