package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.animation.core.animate
import androidx.compose.ui.geometry.Offset
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.renderer.GpuCanvasPixelCopyListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.roundToInt

internal object CutAlign {
    /**
     * A dx, dy shift paired with the guides it lines up with.
     */
    class Pull(val dx: Float, val dy: Float, val guides: CutGuides)

    /** The idea button's waits between the reel's steps (ms), slowing as it lands; the steps of Haptic.ROLL's taps. */
    val RollStepMillis = longArrayOf(70L, 85L, 105L, 135L)

    /** The volume-key shortcut while a screen has registered one (the camera's shutter); null otherwise. */
    @Volatile
    var listener: (() -> Unit)? = null

    /**
     * The scale and pan that zoom [box] from [scale]/[pan] to [newScale] while the canvas point
     * under [anchor] stays under it; scale held between 1 and 4, pan within the zoom's overflow.
     */
    fun zoomAbout(
        box: CanvasGeometry.Box,
        anchor: Offset,
        scale: Float,
        pan: Offset,
        newScale: Float,
    ): Pair<Float, Offset> {
        val shown = CanvasGeometry.viewed(box, scale, pan.x, pan.y)
        val to = newScale.coerceIn(1f, 4f)
        // The anchor as a fraction of the box shown now; an unmeasured box keeps the view.
        if (shown.width <= 0f || shown.height <= 0f) return Pair(to, Offset.Zero)
        val u = (anchor.x - shown.left) / shown.width
        val v = (anchor.y - shown.top) / shown.height
        val overflowX = (box.width * to - box.width) / 2f
        val overflowY = (box.height * to - box.height) / 2f
        val panX = anchor.x - u * box.width * to - box.left + overflowX
        val panY = anchor.y - v * box.height * to - box.top + overflowY
        return Pair(to, Offset(panX.coerceIn(-overflowX, overflowX), panY.coerceIn(-overflowY, overflowY)))
    }

    /** The choice a wheel turned to [value] rests on: the nearest whole turn, wrapped into [count] choices. */
    fun settledTool(count: Int, value: Float): Int =
        if (count <= 0) 0 else Math.floorMod(value.roundToInt(), count)

    /** Moves the view from where it is to [to] (scale, pan) in one animation. */
    suspend fun animateView(zoom: CanvasZoom, to: Pair<Float, Offset>) {
        val from = zoom.scale
        val anchor = zoom.pan
        animate(0f, 1f) { fraction, _ ->
            zoom.scale = (to.first - from) * fraction + from
            zoom.pan = anchor + (to.second - anchor) * fraction
        }
    }

    /** The GPU canvas's pixels inside [box] (view pixels), or null when the box is empty or the copy fails. */
    suspend fun gpuSnapshot(feed: GpuCanvasFeed, box: CanvasGeometry.Box): Bitmap? {
        val view = feed.view
        val rect = Rect(box.left.roundToInt(), box.top.roundToInt(), (box.left + box.width).roundToInt(), (box.top + box.height).roundToInt())
        if (!rect.intersect(0, 0, view.width, view.height)) return null
        val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        return suspendCancellableCoroutine { done ->
            PixelCopy.request(view, rect, bitmap, GpuCanvasPixelCopyListener({ done.resume(it) }, bitmap), Handler(Looper.getMainLooper()))
        }
    }
}

/**
 * The wheel value nearest [current] that rests on choice [index] of [count], so settling never
 * turns the wheel the long way round.
 */
internal fun nearestTurn(current: Float, index: Int, count: Int): Float {
    if (count <= 0) return current
    val base = current.roundToInt()
    var step = Math.floorMod(index - base, count)
    if (step * 2 > count) step -= count
    return (base + step).toFloat()
}
