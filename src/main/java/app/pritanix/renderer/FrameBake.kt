package app.pritanix.renderer

import android.graphics.Bitmap
import app.pritanix.domain.drawing.FrameStyle
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Bakes museum frame rings into bitmaps with the native frame renderer, off the caller's thread. */
object FrameBake {
    @JvmStatic
    var handle = 0L

    @JvmStatic
    var failed = false

    /** A single daemon thread, so native calls submitted here run in order and never overlap. */
    @JvmField
    val gpu: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        // Daemon threads never keep the process alive on their own.
        Thread(runnable, "frame-bake").apply { isDaemon = true }
    }

    /** Lazily creates the shared offscreen renderer; a failed attempt is not retried. */
    @JvmStatic
    fun renderer(width: Int, height: Int): Long {
        if (handle == 0L && !failed) {
            // The first caller's width and height size the renderer, and later calls get the same
            // handle. A missing native entry point counts as a failure.
            val created = try {
                NativeFrames.INSTANCE.createOffscreen(width, height, 0)
            } catch (_: UnsatisfiedLinkError) {
                0L
            }
            handle = created
            failed = created == 0L
        }
        return handle
    }

    /**
     * The ring of a museum frame around a picture, or null for styles without a native ring and
     * when the bake fails.
     */
    fun ring(
        style: FrameStyle,
        paper: Int,
        width: Int,
        height: Int,
        centerX: Float,
        centerY: Float,
        inner: Float,
        outer: Float,
        opacity: Float,
    ): Bitmap? {
        // Only some frame styles have a native ring style.
        val code = when (style) {
            FrameStyle.MUSEUM_OAK -> 0
            FrameStyle.MUSEUM_WALNUT -> 1
            FrameStyle.MUSEUM_EBONY -> 2
            FrameStyle.MUSEUM_SILVER -> 3
            else -> return null
        }
        // get() blocks the caller until the bake finishes. Any throwable, including interruption,
        // ends as null.
        return runCatching {
            gpu.submit<Bitmap?> {
                // The renderer keeps its first size, so resize fits each request before drawing.
                val renderer = renderer(width, height)
                if (renderer == 0L) return@submit null
                val frames = NativeFrames.INSTANCE
                frames.resize(renderer, width, height)
                // Only a return of 1 counts as drawn. The last argument asks for a clear first.
                if (frames.drawRing(renderer, code, paper, centerX, centerY, inner, outer, opacity, true) != 1) {
                    return@submit null
                }
                frames.finish(renderer)
                val pixels = frames.readPixels(renderer)
                // A size mismatch returns null; a short buffer would make copyPixelsFromBuffer throw.
                if (pixels.size != width * height * 4) return@submit null
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                    copyPixelsFromBuffer(ByteBuffer.wrap(pixels))
                }
            }.get()
        }.getOrNull()
    }
}
