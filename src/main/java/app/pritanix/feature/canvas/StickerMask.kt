package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * In-memory editing state for magic background removal, one alpha value per pixel
 * (0 = removed, 255 = kept): automatic cuts, freehand restore/erase strokes and 12
 * undo levels. [original] is never mutated; its pixels are read once and every
 * cut-out is built from them.
 */
class StickerMask(val original: Bitmap) {
    val width = original.width
    val height = original.height
    val pixels = IntArray(width * height)
        .also { original.getPixels(it, 0, width, 0, 0, width, height) }

    var outlineBase: ByteArray? = null

    /** Current per-pixel alpha; index = y * width + x. Automatic cuts replace it, brush strokes write into it. */
    var mask = ByteArray(width * height) { 0xFF.toByte() }
    /** Bumps on every [checkpoint]. */
    var version = 0
    /** Set once an automatic cut has been applied. */
    var picked = false

    val history = ArrayDeque<Step>()
    val undone = ArrayDeque<Step>()

    /** Replaces the mask with one automatic cut: [keep] united with [ring] passed through [MaskEdge.apply] with [grow]. */
    fun automatic(keep: ByteArray, ring: ByteArray, grow: Float) {
        require(keep.size == mask.size && ring.size == mask.size)
        val fresh = added(keep, MaskEdge.apply(grow, width, height, ring))
        // A cut equal to the current mask changes nothing.
        if (fresh.contentEquals(mask)) return
        checkpoint()
        mask = fresh
        picked = true
    }

    /**
     * One freehand dab from [from] to [to] at [radius] px: sets the mask back to
     * fully kept (restore) or to alpha 0 (erase), sampling along the segment so a
     * fast drag leaves no holes.
     */
    fun paint(from: PointF, to: PointF, radius: Float, restore: Boolean) {
        val steps = segments(Math.hypot((to.x - from.x).toDouble(), (to.y - from.y).toDouble()).toFloat(), radius)
        for (step in 0..steps) {
            val cx = from.x + (to.x - from.x) * step / steps
            val cy = from.y + (to.y - from.y) * step / steps
            // The stamp box is clamped to the image, so stamps past the edge write nothing out of
            // range.
            val x0 = max(0, floor(cx - radius).toInt())
            val x1 = min(width - 1, ceil(cx + radius).toInt())
            val y0 = max(0, floor(cy - radius).toInt())
            val y1 = min(height - 1, ceil(cy + radius).toInt())
            for (y in y0..y1) for (x in x0..x1) {
                // Distance is measured to pixel centres, hence the 0.5 offset.
                if (Math.hypot((x + 0.5f - cx).toDouble(), (y + 0.5f - cy).toDouble()).toFloat() <= radius) {
                    mask[y * width + x] = if (restore) 0xFF.toByte() else 0
                }
            }
        }
    }

    /**
     * The cut-out tile, rotated by [rotationDeg] when that is not a multiple of 360
     * and, when [tight], trimmed to its non-transparent bounds. Null when [tight] and
     * nothing non-transparent is left.
     */
    fun bitmap(rotationDeg: Float, tight: Boolean): Bitmap? {
        val cut = cutout(mask)
        var result = Bitmap.createBitmap(cut, width, height, Bitmap.Config.ARGB_8888)
        // Any multiple of 360, negative ones included, leaves the tile unrotated.
        if (rotationDeg % 360 != 0f) {
            val matrix = Matrix()
            matrix.postRotate(rotationDeg)
            val rotated = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true)
            // Rotation made a new, larger bitmap, so the unrotated tile is no longer needed.
            result.recycle()
            result = rotated
        }
        if (!tight) return result
        val w = result.width
        val h = result.height
        val px = IntArray(w * h)
        result.getPixels(px, 0, w, 0, 0, w, h)
        var x0 = w; var y0 = h; var x1 = -1; var y1 = -1
        for (y in 0 until h) for (x in 0 until w) {
            if (px[y * w + x] ushr 24 > 0) {
                if (x < x0) x0 = x
                if (y < y0) y0 = y
                if (x > x1) x1 = x
                if (y > y1) y1 = y
            }
        }
        // No pixel with alpha above 0 was found.
        if (x1 < x0) return null
        val trimmed = Bitmap.createBitmap(result, x0, y0, x1 - x0 + 1, y1 - y0 + 1)
        // Recycled only when a different bitmap came back, so the returned one is never recycled.
        if (trimmed !== result) result.recycle()
        return trimmed
    }

    fun cutout(alpha: ByteArray): IntArray {
        val out = IntArray(pixels.size)
        for (i in pixels.indices) {
            // Scales the source alpha by the mask and keeps RGB unchanged, e.g. source alpha 200
            // with mask 128 gives 200 * 128 / 255 = 100.
            val a = (pixels[i] ushr 24) * (alpha[i].toInt() and 0xFF) / 255
            out[i] = (a shl 24) or (pixels[i] and 0x00FFFFFF)
        }
        return out
    }

    fun checkpoint() {
        version++
        if (history.size == UNDO_DEPTH) history.removeFirst()
        // The copy keeps later brush writes into mask from changing the saved step.
        history.addLast(Step(mask.copyOf(), picked))
        // Any new edit makes earlier redo steps unreachable.
        undone.clear()
    }

    /** Goes back one step, keeping the current mask for [redo]. */
    fun undo() {
        val step = history.removeLastOrNull() ?: return
        version++
        undone.addLast(Step(mask, picked))
        mask = step.mask
        picked = step.picked
    }

    /** Goes forward again one undone step. */
    fun redo() {
        val step = undone.removeLastOrNull() ?: return
        version++
        history.addLast(Step(mask, picked))
        mask = step.mask
        picked = step.picked
    }

    /** Back to the whole picture, as one undoable step. */
    fun clear() {
        checkpoint()
        mask = ByteArray(width * height) { 0xFF.toByte() }
        picked = false
    }

    class Step(val mask: ByteArray, val picked: Boolean)

    companion object {
        /** Brush stamps are spaced at a third of the radius, at least one pixel apart. */
        const val STEPS_PER_PIXEL = 3f

        /**
         * Stamp spacing is radius / 3 but never under 1 px, e.g. length 30 at radius 15 gives 6
         * segments, and at radius 1.5 gives 30. A zero-length dab still yields 1, so paint never
         * divides by zero.
         */
        fun segments(length: Float, radius: Float) =
            ceil(length / max(1f, radius / STEPS_PER_PIXEL)).toInt().coerceAtLeast(1)

        /** Per-pixel maximum of two masks. */
        fun added(a: ByteArray, b: ByteArray) = ByteArray(a.size) { i ->
            max(a[i].toInt() and 0xFF, b[i].toInt() and 0xFF).toByte()
        }

        /**
         * Flood-fill step: when [index] is not yet in [seen] and its colour is within
         * [tolerance] of [seed] on every channel, marks it and appends it to [queue],
         * doubling the queue when full.
         */
        fun regionPush(
            seen: ByteArray,
            owner: StickerMask,
            count: Ref.IntRef,
            queue: Ref.ObjectRef<IntArray>,
            seed: Int,
            tolerance: Int,
            index: Int
        ) {
            if (seen[index].toInt() != 0) return
            val color = owner.pixels[index]
            if (abs((color ushr 24) - (seed ushr 24)) <= tolerance &&
                abs((color shr 16 and 0xFF) - (seed shr 16 and 0xFF)) <= tolerance &&
                abs((color shr 8 and 0xFF) - (seed shr 8 and 0xFF)) <= tolerance &&
                abs((color and 0xFF) - (seed and 0xFF)) <= tolerance
            ) {
                // Marked as seen before it is queued, so each pixel enters the queue at most once.
                seen[index] = -1
                // A full queue is doubled in place through the shared ref, so the caller keeps
                // reading the grown array.
                if (count.element == queue.element.size) {
                    queue.element = queue.element.copyOf(queue.element.size * 2)
                }
                queue.element[count.element++] = index
            }
        }

        /** Undo levels kept in [history]. */
        const val UNDO_DEPTH = 12
    }
}
