package app.pritanix.renderer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import java.io.File
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The painting surface: one `SurfaceView` whose surface is driven by the native renderer
 * instead of a Compose canvas. The view hands down what is painted in it: the pictures and
 * their margins, the live strokes, the held shape, the background and the paper colour.
 *
 * All the GPU work (creating the renderer, the surface, rendering, tearing down) runs
 * on one private thread that owns the handle for the view's whole life. Offscreen
 * "bucket" frames are drawn from a second thread.
 */
@SuppressLint("ViewConstructor")
internal class GpuCanvasView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
    /** A picture decoded to RGBA, ready for the renderer's `setPicture`. */
    internal class Picture(
        val margin: Float,
        val width: Int,
        val height: Int,
        val rgba: ByteArray,
    )

    /**
     * A shape being dragged or resized, as screen pixels: where it sits now, how wide it is
     * across the screen (height follows the shape's aspect), the aspect (width over height),
     * and its rotation.
     */
    internal class Held(
        val id: String,
        val centreX: Float,
        val centreY: Float,
        val width: Float,
        val rotationDegrees: Float,
        val aspect: Float,
    )

    /** Runs on the main thread with the note generation of a frame just rendered, when it changes. */
    var onFrameDrawn: ((Long) -> Unit)? = null

    /**
     * Runs on the render thread after each rendered frame, with the nanoseconds the render took.
     */
    @Volatile
    var onFramePresented: ((Long) -> Unit)? = null

    /**
     * Runs on the main thread with the background number of the frame just rendered, when it
     * changes.
     */
    var onBackgroundDrawn: ((Long) -> Unit)? = null

    private val main = Handler(Looper.getMainLooper())
    private var thread = HandlerThread("nibi-gpu-canvas").apply { start() }
    @Volatile
    private var gpu = Handler(thread.looper)

    // Set when detaching quits both threads, so attaching again starts fresh ones.
    private var threadsQuit = false

    // The renderer's handle (render-thread state, 0 = none).
    private var handle = 0L

    private var surfaceSeen = false

    private var paper: Int = -1
    private var live: ByteArray = ByteArray(0)
    private val pictures = ConcurrentHashMap<String, Picture>()

    /** The note to send on a surface rebuild (null = none). */
    var note: ByteArray? = null

    /** The generation of [note]. */
    var generation = 0L
    private var surround: Int = -1
    private var view: FloatArray? = null
    var held: Held? = null

    /** The number of [background]. */
    private var backgroundNumber: Long = 0L
    private var background: Picture? = null

    // Latest-value slots: note, live and view are full replacements, so only their newest
    // value matters by the time the frame runs.
    val pendingNote = AtomicReference<Pair<ByteArray, Long>?>()
    private val pendingLive = AtomicReference<ByteArray?>()
    private val pendingView = AtomicReference<FloatArray?>()

    // Commands whose order matters against each other, applied in order at the next frame.
    val commands = ConcurrentLinkedQueue<(Long) -> Unit>()

    private val frameQueued = AtomicBoolean(false)

    // The generation whose note is in the renderer (render-thread state).
    private var currentGeneration = 0L

    // The background number sent to the renderer (render-thread state).
    private var heldBackground = 0L

    // What the last frame stamped, posted to main only when it changes.
    private var drawnGeneration = -1L
    private var drawnBackground = 0L

    // The offscreen "bucket" renderer and what it was last sent (bucket-thread state).
    private var bucketThread = HandlerThread("nibi-gpu-bucket").apply { start() }
    @Volatile
    var bucketJobs = Handler(bucketThread.looper)
        private set
    private val bucketPictures = HashMap<String, Picture>()
    private var bucket = 0L
    private var bucketWidth = 0
    private var bucketHeight = 0
    private var bucketPaper = 0
    private var bucketBackground: Bitmap? = null

    /**
     * Cleared before draining, so an update arriving mid-frame posts a fresh frame instead of
     * being lost behind this one.
     */
    private val drawFrame = Runnable {
        frameQueued.set(false)
        val handle = handle
        while (true) {
            val command = commands.poll() ?: break
            // With no renderer, commands are still drained but dropped. The stored fields are
            // re-sent in full by surfaceChanged when a renderer is created.
            if (handle != 0L) command(handle)
        }
        if (handle != 0L) {
            val pendingNoteValue = pendingNote.getAndSet(null)
            if (pendingNoteValue != null) {
                NativeRenderer.setNote(handle, pendingNoteValue.first)
                // Recorded only once the note is in the renderer, so the generation reported to
                // main matches what this frame shows.
                currentGeneration = pendingNoteValue.second
            }
            pendingLive.getAndSet(null)?.let { NativeRenderer.setLive(handle, it) }
            pendingView.getAndSet(null)?.let { values ->
                NativeRenderer.setView(handle, values[0], values[1], values[2])
            }
            val requestedAt = System.nanoTime()
            val rendered = NativeRenderer.render(handle)
            // Returns before the stamps, so a generation or background number is only reported
            // after a frame that actually rendered.
            if (!rendered) {
                // Nothing was rendered; try again with the next frame.
                requestFrame()
                return@Runnable
            }
            onFramePresented?.invoke(System.nanoTime() - requestedAt)
            // Wake again only while something is animating.
            gpu.removeCallbacks(wake)
            val delay = NativeRenderer.nextFrameIn(handle)
            if (delay >= 0) gpu.postDelayed(wake, delay.toLong())
            val drawnAt = currentGeneration
            // Posts to main only on change, so a steady animation does not flood the main thread
            // with identical stamps.
            if (drawnAt != drawnGeneration) {
                drawnGeneration = drawnAt
                main.post { onFrameDrawn?.invoke(drawnAt) }
            }
            val backgroundStamp = heldBackground
            if (backgroundStamp != drawnBackground) {
                drawnBackground = backgroundStamp
                main.post { onBackgroundDrawn?.invoke(backgroundStamp) }
            }
        }
    }

    // Animation continuation: requests the next frame when the renderer asked for one.
    private val wake = Runnable { requestFrame() }

    init {
        holder.addCallback(this)

        // Only the first view in the process hands over the cache directory. Later views skip it.
        if (!pipelinesKept) {
            pipelinesKept = true
            val pipelineCache = File(context.cacheDir, "gpu-pipelines")
            pipelineCache.mkdirs()
            NativeRenderer.setPipelineCacheDir(pipelineCache.path.encodeToByteArray())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again after a detach quit the threads: start new ones.
        if (threadsQuit) {
            threadsQuit = false
            thread = HandlerThread("nibi-gpu-canvas").apply { start() }
            gpu = Handler(thread.looper)
            bucketThread = HandlerThread("nibi-gpu-bucket").apply { start() }
            bucketJobs = Handler(bucketThread.looper)
            frameQueued.set(false)
        }
        // No surface shortly after attaching: toggling visibility makes the window create one.
        postDelayed({
            // Any surface callback during the 150 ms cancels the toggle through surfaceSeen.
            if (!surfaceSeen && isAttachedToWindow && visibility == View.VISIBLE) {
                visibility = View.INVISIBLE
                visibility = View.VISIBLE
            }
        }, 150L)
    }

    /** `quitSafely` lets work already queued on each thread finish first. */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Posted rather than called, so renderer work already queued on the render thread runs
        // before it quits.
        threadsQuit = true
        val thread = thread
        val bucketThread = bucketThread
        gpu.post { thread.quitSafely() }
        // The bucket is destroyed on its own thread, after any queued bucket job.
        bucketJobs.post {
            destroyBucket()
            bucketThread.quitSafely()
        }
    }

    fun requestFrame() {
        // Coalesce: a frame already queued drains everything pending anyway.
        if (!frameQueued.getAndSet(true)) gpu.post(drawFrame)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceSeen = true
    }

    /**
     * Creates the renderer on the render thread (or resizes it) and sends it the latest state,
     * so whatever the first frame draws was already shipped by the update calls.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Main-thread fields are copied here. The render thread then works only on these copies,
        // and pictures is snapshotted with toMap.
        val surface = holder.surface
        val note = note?.let { Pair(it, generation) }
        val live = live
        val view = view
        val pictures = pictures.toMap()
        val paper = paper
        val background = background
        val backgroundNumber = backgroundNumber
        val surround = surround
        val held = held
        gpu.post {
            if (handle == 0L) {
                val created = NativeRenderer.create(surface, width, height, paper)
                handle = created
                // On failure handle stays 0, so frames drop their commands until the next
                // surfaceChanged tries again.
                if (created == 0L) return@post
                if (note != null) {
                    NativeRenderer.setNote(created, note.first)
                    currentGeneration = note.second
                }
                NativeRenderer.setLive(created, live)
                if (view != null) {
                    NativeRenderer.setView(created, view[0], view[1], view[2])
                }
                for ((id, picture) in pictures) sendPicture(created, id, picture)
                NativeRenderer.setPaper(created, paper)
                sendBackground(created, background)
                // The stamp is taken from the same snapshot as the background sent, so both
                // describe one state.
                heldBackground = backgroundNumber
                NativeRenderer.setSurround(created, surround)
                sendHeld(created, held)
            } else {
                // An existing renderer keeps everything it was sent and only takes the new size.
                NativeRenderer.resize(handle, width, height)
            }
            // Asked once the renderer is made: a frame queued before the surface came has already run.
            requestFrame()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The latch keeps the surface alive until the renderer is destroyed on the render thread.
        val done = CountDownLatch(1)
        bucketJobs.post { destroyBucket() }
        gpu.post {
            val handle = handle
            if (handle != 0L) {
                // Lets the next requestFrame post again. A frame still queued finds handle 0 and
                // only drains commands.
                frameQueued.set(false)
                gpu.removeCallbacks(wake)
                NativeRenderer.destroy(handle)
                this.handle = 0L
            }
            done.countDown()
        }
        // Bounded, so a stuck native call cannot freeze the main thread behind it.
        done.await(4, TimeUnit.SECONDS)
    }

    private fun destroyBucket() {
        val bucket = bucket
        if (bucket != 0L) NativeRenderer.destroy(bucket)
        this.bucket = 0L
        bucketPictures.clear()
        bucketBackground = null
    }

    /**
     * Draws the scene and the masks offscreen at the given size, creating the bucket renderer
     * on the render thread when needed. False when the renderer could not be made or a draw failed.
     */
    fun drawBucket(
        scene: ByteArray?,
        maskScene: ByteArray?,
        width: Int,
        height: Int,
        paper: Int,
        backgroundBitmap: Bitmap?,
        backgroundPicture: Picture?,
        scenePixels: IntArray?,
        firstMask: ByteArray?,
        secondMask: ByteArray?,
    ): Boolean {
        if (bucket == 0L || bucketWidth != width || bucketHeight != height) {
            // Clears bucketPictures and bucketBackground too, so a new bucket is sent every
            // picture and the background afresh.
            destroyBucket()
            // A renderer made after the wait gave up is destroyed where it was made.
            val lock = Any()
            var waiting = true
            var created = 0L
            val done = CountDownLatch(1)
            gpu.post {
                val made = NativeRenderer.createOffscreen(width, height, paper)
                synchronized(lock) {
                    if (waiting) {
                        created = made
                    } else if (made != 0L) {
                        NativeRenderer.destroy(made)
                    }
                }
                done.countDown()
            }
            // The result is read under the lock. If the wait timed out, waiting turns false here,
            // and a late renderer is destroyed on the render thread instead of leaking.
            done.await(5, TimeUnit.SECONDS)
            val made = synchronized(lock) {
                waiting = false
                created
            }
            bucket = made
            if (made == 0L) return false
            bucketWidth = width
            bucketHeight = height
            // Differs from any paper, so it is sent below.
            bucketPaper = paper.inv()
        }
        for ((key, value) in pictures) {
            // Compared by identity. setPicture always builds a new Picture, so any replacement is
            // resent.
            if (bucketPictures[key] !== value) {
                sendPicture(bucket, key, value)
                bucketPictures[key] = value
            }
        }
        if (paper != bucketPaper) {
            NativeRenderer.setPaper(bucket, paper)
            bucketPaper = paper
        }
        // The bitmap's identity decides whether backgroundPicture is sent, so the two must be
        // passed as a pair.
        if (backgroundBitmap !== bucketBackground) {
            sendBackground(bucket, backgroundPicture)
            bucketBackground = backgroundBitmap
        }
        // A draw with missing inputs counts as success. && stops at the first failed draw, so
        // later draws are skipped. Masks use slots 1 and 2 of maskScene.
        return (scene == null || scenePixels == null || NativeRenderer.drawScene(bucket, scene, scenePixels)) &&
            (maskScene == null ||
                (firstMask == null || NativeRenderer.drawMask(bucket, maskScene, 1, firstMask)) &&
                (secondMask == null || NativeRenderer.drawMask(bucket, maskScene, 2, secondMask)))
    }

    // ── Main-thread updates: store the state (for a surface rebuild) and queue its effect. ──

    fun setPaper(color: Int) {
        // An unchanged colour queues nothing and requests no frame.
        if (color == paper) return
        paper = color
        // A command, not a slot, so it applies in order with picture and surround changes.
        commands.add { NativeRenderer.setPaper(it, color) }
        requestFrame()
    }

    fun setLive(strokes: ByteArray) {
        live = strokes
        // Full replacement: only the newest value reaches the next frame.
        pendingLive.set(strokes)
        requestFrame()
    }

    fun setPicture(id: String, image: Bitmap, margin: Float) {
        val picture = Picture(margin, image.width, image.height, rgbaOf(image))
        // Stored for a surface rebuild and for the bucket, and queued for the live renderer.
        pictures[id] = picture
        commands.add { sendPicture(it, id, picture) }
        requestFrame()
    }

    fun setSurround(argb: Int) {
        if (argb == surround) return
        surround = argb
        commands.add { NativeRenderer.setSurround(it, argb) }
        requestFrame()
    }

    /** Sends [held] to the renderer; runs on the render thread, as a command. */
    fun applyHeld(held: Held?) {
        if (handle != 0L) sendHeld(handle, held)
    }

    companion object {
        /** Set once the pipeline cache directory has been handed to the renderer. */
        @Volatile
        internal var pipelinesKept = false

        @JvmField
        @Volatile
        var refused = false

        @JvmField
        val whenRefused = CopyOnWriteArrayList<() -> Unit>()

        private fun sendPicture(handle: Long, id: String, picture: Picture) {
            NativeRenderer.setPicture(
                handle,
                id.encodeToByteArray(),
                picture.width,
                picture.height,
                picture.rgba,
                picture.margin,
            )
        }

        private fun sendBackground(handle: Long, picture: Picture?) {
            // With no picture the renderer gets 0 × 0 and null pixels.
            val width = picture?.width ?: 0
            val height = picture?.height ?: 0
            NativeRenderer.setBackground(handle, width, height, picture?.rgba)
        }

        /**
         * With nothing held this sends a null id, zero geometry and aspect 1.
         */
        private fun sendHeld(handle: Long, held: Held?) {
            NativeRenderer.setHeld(
                handle,
                held?.id?.encodeToByteArray(),
                held?.centreX ?: 0f,
                held?.centreY ?: 0f,
                held?.width ?: 0f,
                held?.rotationDegrees ?: 0f,
                held?.aspect ?: 1f,
            )
        }
    }
}
