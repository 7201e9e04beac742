package app.pritanix.core.drawing

import android.graphics.Rect
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Paints an area in horizontal bands on a shared thread pool, or in one piece when there is only
 * one band. The first failure of any band is rethrown once all bands have finished.
 */
object PaintBands {
    // Half the processors, kept within 1..4. Example: 8 cores give 4 threads, 2 cores give 1.
    @JvmField val threads: Int = (Runtime.getRuntime().availableProcessors() / 2).coerceIn(1, 4)

    // Two bands per thread, so 4 threads give 8 bands. One thread gives one band, which paints
    // on the caller without the pool.
    @JvmField val bands: Int = if (threads == 1) 1 else threads * 2

    // The pool is created on first use, under a lock. Daemon threads never keep the process alive
    // on their own.
    val pool: ExecutorService by lazy {
        Executors.newFixedThreadPool(threads) { runnable -> Thread(runnable, "NibiPaintBand").apply { isDaemon = true } }
    }

    @JvmStatic
    fun paint(width: Int, height: Int, painter: (Rect) -> Unit) {
        // There are never more bands than rows, so every band holds at least one row. A height
        // of 0 or less counts as one row and paints in one piece.
        val count = bands.coerceAtMost(maxOf(height, 1))
        if (count <= 1) {
            painter(Rect(0, 0, width, height))
            return
        }
        // Integer bounds make neighbouring bands meet with no gap or overlap. Example: height 100
        // with 8 bands gives rows 0..12, 12..25, 25..37 and so on.
        val tasks = (0 until count).map { band ->
            Callable { painter(Rect(0, height * band / count, width, (band + 1) * height / count)) }
        }
        var failure: Throwable? = null
        // invokeAll waits for every band, so no painter call is still running when this returns
        // or throws.
        for (future in pool.invokeAll(tasks)) {
            try {
                future.get()
            } catch (e: ExecutionException) {
                // The first failure in band order is kept, not the earliest in time.
                if (failure == null) failure = e.cause ?: e
            }
        }
        failure?.let { throw it }
    }
}
