package app.pritanix.feature.canvas

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import app.pritanix.core.drawing.PlacedPicture
import app.pritanix.data.revision.RevisionMarkPayloads
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Sticker
import app.pritanix.renderer.GpuCanvasView
import app.pritanix.renderer.rgbaOf
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Feeds a [GpuCanvasView] with the marks, sticker pictures and live ink it draws.
 */
internal class GpuCanvasFeed(
    val view: GpuCanvasView,
    payloads: RevisionMarkPayloads,
    private val scope: CoroutineScope,
) {
    /** The last encoding made: aspect ratio, marks and their encoded bytes. */
    @Volatile
    var encoded: Triple<CanvasAspectRatio, List<Mark>, ByteArray?>? = null
    var encoding: Job? = null
    var holding = false
    var letGo = false
    var letHeldGo: Job? = null
    var letLiftedGo: Job? = null
    var wanted: List<Mark>? = null

    @Volatile
    var payloads: RevisionMarkPayloads = payloads

    val bucket = Bucket()

    /**
     * Used until another aspect ratio is set.
     */
    private var aspect = CanvasAspectRatio(3, 4)
    private var sent: List<Mark> = emptyList()
    private var awaited: List<Mark> = emptyList()
    private var live: List<Mark> = emptyList()
    private var lifted: List<Mark> = emptyList()
    private val sentGeneration = mutableLongStateOf(0L)
    /**
     * Starting below sentGeneration keeps shown false until a first frame is drawn.
     */
    private val drawnGeneration = mutableLongStateOf(-1L)
    private val waiting = mutableStateOf(true)
    private val painted = HashMap<String, Painted>()
    var shownBackground by mutableStateOf<Pair<Int, ImageBitmap>?>(null)
        private set
    private val repaints = HashMap<String, Repaint>()
    private val repainting = HashSet<String>()

    /** True once the surface is no longer waiting and has drawn every generation sent to it. */
    val shown: Boolean get() = !waiting.value && drawnGeneration.longValue >= sentGeneration.longValue

    /**
     * Paints the image stickers in [marks] into the view's picture layer, skipping [except], shape
     * stickers, and stickers with neither text nor a loaded image. A sticker is only repainted when
     * its look or caret changed, or its painted size moved by more than half.
     */
    fun paintPictures(aspectRatio: CanvasAspectRatio, marks: List<Mark>, images: Map<String, ImageBitmap>, pixelsPerUnit: Float, caret: Boolean = false, except: String? = null) {
        for (mark in marks) {
            val image = mark as? Mark.Image ?: continue
            val sticker = image.sticker ?: continue
            if (sticker.shape != null) continue
            if (sticker.stickerId == except) continue
            val bitmap = images[sticker.imageId]?.asAndroidBitmap()
            if (sticker.text == null && bitmap == null) continue
            val bearing = if (sticker.frame != null) {
                // The frame reach is scaled by the shorter of width and width / aspectRatio.
                val width = minOf(sticker.width, sticker.width / sticker.aspectRatio)
                width * sticker.frame!!.width * sticker.frame!!.bottomReach + FRAME_INK_REACH
            } else 0f
            // The bleed is the longer side plus the frame bearing on both sides.
            val bleed = 2 * bearing + maxOf(sticker.width, sticker.width / sticker.aspectRatio)
            // Caps the painted picture near 2048 px along its longest side including bleed, but
            // never below one pixel per unit. With a bleed of 0.5 and pixelsPerUnit 5000, the
            // scale is 4096, which gives 2048 px.
            val scale = maxOf(1f, min(pixelsPerUnit, 2048f / bleed))
            // Text is kept in the key, so a text change alone alters the look.
            val key = sticker.copy(center = ORIGIN, rotationDegrees = 0f, shape = null)
            val extent = (sticker.width + 2 * bearing) * scale
            val marker = Painted(key, caret, extent)
            val prior = painted[sticker.stickerId]
            // Placement is left out of the key, so moving a sticker alone does not repaint it.
            if (prior == null || prior.look != key || prior.caret != caret || !(maxOf(prior.pixels, marker.pixels) <= minOf(prior.pixels, marker.pixels) * 1.5f)) {
                painted[sticker.stickerId] = marker
                val job = Repaint(aspectRatio, sticker, bitmap, scale, bearing, caret)
                // Already painted museum frames are repainted in the background, one job per sticker at a time.
                if (prior != null && sticker.frame?.style?.isMuseum == true) {
                    repaints[sticker.stickerId] = job
                    // A newer job overwrites the queued one in repaints. add returns false while
                    // this sticker is already being spent, so no second coroutine starts.
                    if (repainting.add(sticker.stickerId)) scope.launch { spendRepaints(sticker.stickerId) }
                } else {
                    view.setPicture(sticker.stickerId, PlacedPicture.paint(aspectRatio, sticker, bitmap, scale, bearing, caret, GPU_RINGS), bearing)
                }
            }
        }
    }

    fun setNote(aspectRatio: CanvasAspectRatio, marks: List<Mark>) {
        encoding?.cancel()
        encoding = scope.launch(Dispatchers.Main) {
            // Encoding runs off the main thread; the view is updated afterwards.
            val aligned = withContext(Dispatchers.Default) { RevisionMarkPayloads.encode(aspectRatio, marks) } ?: return@launch
            val view = view
            view.note = aligned
            // The note is paired with a fresh generation, so each delivery is distinguishable from
            // the one before it.
            val gen = ++view.generation
            view.pendingNote.set(aligned to gen)
            view.requestFrame()
            // Read after the increment so observers see the generation of this very note.
            sentGeneration.longValue = view.generation
            sent = marks
            aspect = aspectRatio
            encoded = Triple(aspectRatio, marks, aligned)
            // Cleared only after the note is handed to the view, so waiting stays true for the
            // whole encode.
            awaited = emptyList()
            waiting.value = false
            sendLive()
            // Release a gesture that was held back until this note was sent.
            if (letGo) {
                letGo = false
                holding = false
                view.held = null
                val gpu = view
                // The held shape is cleared only now, so it stays visible until its note is sent.
                gpu.commands.add { gpu.applyHeld(null) }
                view.requestFrame()
            }
        }
    }

    /** Sends the awaited, lifted and live marks to the view's live layer. */
    fun sendLive() {
        view.setLive(RevisionMarkPayloads.encode(aspect, awaited + lifted + live) ?: ByteArray(0))
    }

    /** After a short pause, lets go of the held frame unless an encode is still running. */
    private suspend fun letHeldGoAfterPause() {
        delay(50L)
        // While an encode is running the frame stays held and letGo stays set.
        if (letGo && encoding?.isActive != true) {
            letGo = false
            holding = false
            view.held = null
            // Clearing held goes to both this thread and the view's command queue. The frame is
            // requested only after that.
            view.commands.add { view.applyHeld(null) }
            view.requestFrame()
        }
    }

    /**
     * Paints the repaints queued for [stickerId] off the main thread, the newest each time, until
     * none is left; only then may the sticker start another run.
     */
    private suspend fun spendRepaints(stickerId: String) {
        while (true) {
            val job = repaints.remove(stickerId) ?: break
            val picture = withContext(Dispatchers.Default) {
                PlacedPicture.paint(job.aspectRatio, job.sticker, job.image, job.scale, job.margin, job.caret, GPU_RINGS)
            }
            view.setPicture(stickerId, picture, job.margin)
        }
        repainting.remove(stickerId)
    }

    /** Clears the lifted marks from the live layer after half a second. */
    private suspend fun dropLiftedAfterPause() {
        delay(500L)
        // Lifted marks stay on the live layer for 500 ms before they are dropped.
        lifted = emptyList()
        sendLive()
    }

    /** Draws marks, live marks and the touch picture in one pass on the view's bucket thread. */
    inner class Bucket {
        fun draw(
            aspectRatio: CanvasAspectRatio,
            marks: List<Mark>?,
            live: ArrayList<Mark>?,
            version: Int,
            background: Int,
            touchSerial: Int,
            touchPaper: Bitmap?,
            paperBytes: IntArray?,
            inkBytes: ByteArray?,
            liveBytes: ByteArray?,
        ): Boolean {
            // Reuse the last encoding when it was made for these marks at this aspect ratio.
            val bytes = marks?.let { list ->
                encoded?.takeIf { (r, m, _) -> r == aspectRatio && m == list }?.third
                    ?: RevisionMarkPayloads.encode(aspectRatio, list)
            }
            val touchBytes = live?.let { touched ->
                RevisionMarkPayloads.encode(aspectRatio, touched)
            }
            val picture = touchPaper?.let { GpuCanvasView.Picture(0f, it.width, it.height, rgbaOf(it)) }
            // The draw runs on the view's bucket thread; wait up to five seconds for its result.
            val latch = CountDownLatch(1)
            var drawn = false
            view.bucketJobs.post {
                try {
                    drawn = view.drawBucket(bytes, touchBytes, version, background, touchSerial, touchPaper,
                        picture, paperBytes, inkBytes, liveBytes)
                } finally {
                    latch.countDown()
                }
            }
            // A timeout returns false even if the draw finishes later. The latch also makes the
            // bucket thread's write to drawn visible here.
            return latch.await(5L, TimeUnit.SECONDS) && drawn
        }
    }

    private var sentBackground: Pair<Int, ImageBitmap>? = null

    private data class Painted(val look: Sticker, val caret: Boolean, val pixels: Float)
    private class Repaint(val aspectRatio: CanvasAspectRatio, val sticker: Sticker, val image: Bitmap?, val scale: Float, val margin: Float, val caret: Boolean)

    companion object {
        @JvmField
        val GPU_RINGS = Animatable(0f).apply { updateBounds(0f, 2.1f * Math.PI.toFloat() * 4f) }
        @JvmField
        val ORIGIN = NormalizedPoint(0f, 0f)
        /** Extra reach added below a frame's bottom edge when sizing the painted picture. */
        private const val FRAME_INK_REACH = 0.002f
    }
}
