package app.pritanix.renderer

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import app.pritanix.domain.drawing.ImageFrame
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * A [TextureView] that draws a ring through `NativeFrames` on a dedicated
 * GPU thread, so the UI thread never waits on native drawing.
 */
class GpuFrameView(context: Context) : TextureView(context), TextureView.SurfaceTextureListener {

    /** What the ring should look like for the current UI state. */
    data class Ring(
        val museum: Int,
        val argb: Int,
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val stroke: Float,
    )

    /** Told on the main thread whether the ring is on screen. */
    var onShowing: ((Boolean) -> Unit)?
        get() = onShowingListener
        set(value) { onShowingListener = value }
    private var onShowingListener: ((Boolean) -> Unit)? = null

    /** Called when native GPU frames are unavailable. */
    var onUnavailable: (() -> Unit)? = null

    private val main = Handler(Looper.getMainLooper())

    /** All native drawing runs here so the UI never waits on it; its owner quits it on release. */
    internal val thread = HandlerThread("nibi-gpu-frame").apply { start() }
    private val gpu = Handler(thread.looper)

    /** Only the latest ring matters; a burst of animation frames coalesces into one draw. */
    private val pending = AtomicReference<Ring?>()

    /**
     * handle, drawn and drawnWidth/drawnHeight are touched only on the gpu thread; a handle of 0
     * means no native frame exists.
     */
    private var handle = 0L
    private var surface: Surface? = null
    private var reported = false

    /**
     * Written by surface callbacks on the main thread and read on the gpu thread.
     */
    @Volatile private var viewWidth = 0
    @Volatile private var viewHeight = 0
    private var drawnWidth = 0
    private var drawnHeight = 0
    private var lastSet: Ring? = null
    private var drawn: Ring? = null

    init {
        // Non-opaque so that the view behind shows wherever no ring is drawn.
        isOpaque = false
        surfaceTextureListener = this
    }

    /**
     * Show [ring] (or nothing). A ring equal to the last one set returns
     * before touching the GPU.
     */
    fun setRing(ring: Ring?) {
        if (ring == lastSet) return
        lastSet = ring
        // Null becomes CLEAR so that a null in pending always means "nothing queued" and never
        // "clear the ring".
        pending.set(ring ?: CLEAR)
        gpu.post(::drawPending)
    }

    fun drawPending() {
        // Taking the ring and emptying the slot at once lets the later posts from a burst return
        // here without drawing.
        val ring = pending.getAndSet(null) ?: return
        // Recorded before the handle check so that a size change can offer this ring again.
        drawn = ring
        if (handle == 0L) return

        val width = viewWidth
        val height = viewHeight
        // drawnWidth and drawnHeight start at 0, so the first draw at a nonzero size always
        // resizes.
        if (width != drawnWidth || height != drawnHeight) {
            NativeFrames.INSTANCE.resize(handle, width, height)
            drawnWidth = width
            drawnHeight = height
        }
        val result = NativeFrames.INSTANCE.drawRing(
            handle, ring.museum, ring.argb, ring.left, ring.top, ring.right, ring.bottom, ring.stroke, false,
        )
        if (result == 2) {
            // Re-offer this ring unless a newer one is already pending, and retry shortly.
            while (!pending.compareAndSet(null, ring) && pending.get() == null) Unit
            gpu.postDelayed({ drawPending() }, 8)
        }

        if (ring === CLEAR) {
            // Cleared: report that nothing is showing any more.
            if (reported) {
                reported = false
                main.post { onShowingListener?.invoke(false) }
            }
        } else if (result == 1 && !reported) {
            reported = true
            main.post { onShowingListener?.invoke(true) }
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val surface = Surface(texture)
        this.surface = surface
        viewWidth = width
        viewHeight = height
        gpu.post {
            handle = NativeFrames.INSTANCE.create(surface, viewWidth, viewHeight, 0)
            drawPending()
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        // Re-draw the last ring at the new size unless a newer one is pending.
        gpu.post {
            drawn?.let { ring -> pending.compareAndSet(null, ring) }
            drawPending()
        }
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // Wait (up to 2 s) for the GPU thread to release its native resources
        // before the texture goes away.
        val done = CountDownLatch(1)
        gpu.post {
            NativeFrames.INSTANCE.destroy(handle)
            handle = 0
            surface?.release()
            surface = null
            done.countDown()
        }
        // On timeout this goes on anyway; the result of await is ignored.
        done.await(2, TimeUnit.SECONDS)
        reported = false
        // Returning true lets the view release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit

    companion object {
        /** The empty ring; [drawPending] compares against it by identity. */
        @JvmField
        val CLEAR = Ring(0, 0, 0f, 0f, 0f, 0f, 0f)

        /**
         * Warms the shared frame renderer on its own thread before [frame]'s ring is first needed.
         * A failed native load is swallowed, so it does not end that thread.
         */
        @JvmStatic
        fun preload(frame: ImageFrame) {
            FrameBake.gpu.execute { runCatching { FrameBake.renderer(1, 1) } }
        }
    }
}
