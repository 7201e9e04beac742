package app.pritanix.core.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.LruCache
import app.pritanix.domain.drawing.BrushPaint
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.brush
import java.nio.ByteBuffer

/** Paints a [RegionFill] from its compact coverage grid. The packed grid is unpacked into an ALPHA_8
 *  mask bitmap (cached by fill content) and drawn scaled to the canvas, or — when one can be traced —
 *  as a smooth vector path instead.
 *
 *  A fill that doesn't paint over is composited as one layer at the fill's alpha: the region is painted
 *  opaque inside it, the marks beneath (the bleeders) are painted SRC_ATOP over the colour, and
 *  see-through marks are cut out of the layer. */
object RegionFillPainter {
    /** True where [mark] lets the layers beneath show through its own paint — a translucent line
     *  stroke, or a sticker carrying a translucent shape. */
    fun isSeeThrough(mark: Mark): Boolean = when (mark) {
        is Mark.Ink -> isSeeThrough(mark.stroke)
        is Mark.Image -> {
            val shape = mark.sticker.shape
            // The top byte of the ARGB value is alpha; anything below 255 counts as translucent.
            shape != null && (shape.argb ushr 24) < 255
        }
        else -> false
    }

    /** True for a line stroke whose layer alpha is below opaque. */
    fun isSeeThrough(stroke: Stroke): Boolean =
        stroke.brush.paint == BrushPaint.LINE &&
            StrokePainter.layerAlpha(stroke.brush, stroke, null) < 255

    fun paint(
        canvas: Canvas,
        fill: RegionFill,
        bleeders: List<Mark>,
        canvasWidth: Float,
        canvasHeight: Float,
        stickerBitmap: (Sticker) -> Bitmap?,
    ) {
        val argb = fill.colorArgb
        // A zero or negative canvas draws nothing, which also keeps the grid-to-canvas scale
        // positive.
        if (canvasWidth <= 0f || canvasHeight <= 0f) return
        if (fill.paintsOver) {
            // A paints-over fill draws straight at its own colour: no layer to build or composite.
            paintRegion(canvas, fill, canvasWidth, canvasHeight, argb)
            return
        }
        val frame = RectF(0f, 0f, canvasWidth, canvasHeight)
        // The whole composite lands at the fill's alpha, so the region itself paints opaque inside it.
        val layer = canvas.saveLayer(frame, Paint().apply { alpha = argb ushr 24 })
        // Forcing alpha to 0xFF here keeps the fill's alpha from being applied twice, once by the
        // colour and once by the layer.
        paintRegion(canvas, fill, canvasWidth, canvasHeight, argb or 0xFF000000.toInt())
        // SRC_ATOP keeps the bleeders confined to the region's coverage.
        val overLayer = canvas.saveLayer(
            frame,
            Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) },
        )
        // Bleeders paint in list order, each confined to the region's coverage by the enclosing
        // SRC_ATOP layer.
        for (mark in bleeders) paintOverColour(canvas, mark, frame, canvasWidth, canvasHeight, stickerBitmap)
        canvas.restoreToCount(overLayer)
        // See-through marks are cut out last, only when there are any.
        if (bleeders.any { isSeeThrough(it) }) {
            val cutLayer = canvas.saveLayer(
                frame,
                Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) },
            )
            // A paints-over fill in this list erases cut coverage laid down by bleeders before it,
            // so bleeder order matters here too.
            for (mark in bleeders) paintCut(canvas, mark, frame, canvasWidth, canvasHeight)
            canvas.restoreToCount(cutLayer)
        }
        canvas.restoreToCount(layer)
    }

    /** The cut pass, drawn inside a DST_OUT layer: a see-through stroke or sticker in solid black as
     *  its alpha carrier, and a paints-over fill punched out through its own DST_OUT layer. */
    fun paintCut(canvas: Canvas, mark: Mark, frame: RectF, width: Float, height: Float) {
        // Only alpha counts inside DST_OUT, so opaque black removes exactly the mark's coverage.
        val black: Int? = 0xFF000000.toInt()
        when (mark) {
            is Mark.Ink -> if (isSeeThrough(mark.stroke)) {
                StrokePainter.paint(canvas, mark.stroke, width, height, black)
            }
            is Mark.Image -> if (isSeeThrough(mark)) {
                ShapePainter.paint(canvas, mark.sticker, width, height, black)
            }
            is Mark.Fill -> if (mark.fill.paintsOver) {
                val layer = canvas.saveLayer(
                    frame,
                    Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) },
                )
                paintRegion(canvas, mark.fill, width, height, mark.fill.colorArgb)
                canvas.restoreToCount(layer)
            }
            else -> Unit
        }
    }

    /** The pass over the region's colour: non-line strokes, text stickers, bitmap stickers and
     *  paints-over fills punch their footprint out of the colour (DST_OUT); opaque line strokes and
     *  opaque shapes paint normally. */
    fun paintOverColour(
        canvas: Canvas,
        mark: Mark,
        frame: RectF,
        width: Float,
        height: Float,
        stickerBitmap: (Sticker) -> Bitmap?,
    ) {
        when (mark) {
            is Mark.Ink -> {
                val stroke = mark.stroke
                val brush = stroke.brush
                when {
                    // Non-line brushes always punch out of the colour, whatever their alpha.
                    brush.paint != BrushPaint.LINE -> {
                        val layer = canvas.saveLayer(
                            frame,
                            Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) },
                        )
                        StrokePainter.paint(canvas, stroke, width, height)
                        canvas.restoreToCount(layer)
                    }
                    // See-through line strokes draw nothing in this pass; the cut pass handles
                    // them.
                    !isSeeThrough(stroke) -> StrokePainter.paint(canvas, stroke, width, height)
                    else -> Unit
                }
            }
            is Mark.Image -> if (!isSeeThrough(mark)) {
                val sticker = mark.sticker
                when {
                    // Reached only when the shape is opaque, since see-through stickers are
                    // skipped above.
                    sticker.shape != null -> ShapePainter.paint(canvas, sticker, width, height, null)
                    sticker.text != null -> {
                        val layer = canvas.saveLayer(
                            frame,
                            Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) },
                        )
                        TextPainter.paint(canvas, sticker, width, height, false)
                        canvas.restoreToCount(layer)
                    }
                    else -> stickerBitmap(sticker)?.let { bitmap ->
                        val layer = canvas.saveLayer(
                            frame,
                            Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) },
                        )
                        FramedImagePainter.paintPlaced(canvas, bitmap, sticker, width, height)
                        canvas.restoreToCount(layer)
                    }
                }
            }
            is Mark.Fill -> if (mark.fill.paintsOver) {
                val layer = canvas.saveLayer(
                    frame,
                    Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) },
                )
                paintRegion(canvas, mark.fill, width, height, mark.fill.colorArgb)
                canvas.restoreToCount(layer)
            }
            is Mark.Restyle -> Unit
        }
    }

    /** Cache keyed on the coverage contents, so equal fills share one mask bitmap; sized by the masks'
     *  allocated bytes. */
    val cache = object : LruCache<Shape, Layers>(16 * 1024 * 1024) {
        // Sized in bytes to match the 16 MiB limit; a 512×512 ALPHA_8 mask is about 256 KiB, so
        // roughly 64 fit.
        override fun sizeOf(key: Shape, value: Layers): Int = value.mask.allocationByteCount
    }

    class Shape(val fill: RegionFill) {
        override fun equals(other: Any?) =
            other is Shape && (other.fill === fill || (
                other.fill.fillId == fill.fillId &&
                    other.fill.gridWidth == fill.gridWidth &&
                    other.fill.gridHeight == fill.gridHeight &&
                    other.fill.algorithmVersion == fill.algorithmVersion &&
                    other.fill.coverage.contentEquals(fill.packedMask())
                )
                )

        /**
         * Hashes on fillId alone: equal Shapes always share a fillId, and fills that differ only
         * in coverage are told apart by equals.
         */
        override fun hashCode() = fill.fillId.hashCode()
    }

    /** One fill's cache entry: its grid-sized alpha mask and — built on first use — its smooth outline
     *  path, or null when there is none. */
    class Layers(val fill: RegionFill, val mask: Bitmap) {
        /**
         * Traced at most once per entry; the default lazy mode locks across threads.
         */
        val smoothPath: Path? by lazy { smoothPathOf(this) }
    }

    fun paintRegion(
        canvas: Canvas,
        fill: RegionFill, canvasWidth: Float, canvasHeight: Float,
        color: Int,
    ) {
        val shape = Shape(fill)
        // Lookup and put are separate locked steps, so threads that miss together may each build a
        // mask; the last put stays cached.
        val layers = synchronized(cache) { cache.get(shape) } ?: run {
            // Unpack the 1-bit-per-cell mask (row-major, most significant bit first) into one
            // ALPHA_8 byte per cell.
            val mask = Bitmap.createBitmap(fill.gridWidth, fill.gridHeight, Bitmap.Config.ALPHA_8)
            // Rows may be padded past gridWidth, so the buffer is sized and indexed by rowBytes,
            // the layout copyPixelsFromBuffer reads.
            val rowBytes = mask.rowBytes
            val bytes = ByteArray(rowBytes * fill.gridHeight)
            val packed = fill.packedMask()
            for (y in 0 until fill.gridHeight) {
                // Bits run on across rows with no byte alignment. With gridWidth 10, cell (3, 1)
                // is bit 13: byte 1, mask 1 shl 2.
                var bit = y * fill.gridWidth
                for (x in 0 until fill.gridWidth) {
                    if ((packed[bit ushr 3].toInt() and (1 shl (7 - (bit and 7)))) != 0) {
                        // -1 is 0xFF, full alpha; unset cells stay 0.
                        bytes[y * rowBytes + x] = -1
                    }
                    bit++
                }
            }
            mask.copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
            Layers(fill, mask).also { synchronized(cache) { cache.put(shape, it) } }
        }
        val smoothPath = layers.smoothPath
        // A traced outline takes precedence over the bitmap, giving anti-aliased edges instead of
        // stretched cells.
        if (smoothPath != null) {
            // The outline is in grid space: scale it onto the canvas.
            val save = canvas.save()
            // For example, a 64×48 grid on a 1280×960 canvas scales by 20 on both axes.
            canvas.scale(canvasWidth / fill.gridWidth, canvasHeight / fill.gridHeight)
            canvas.drawPath(smoothPath, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
            canvas.restoreToCount(save)
            return
        }
        val mask = layers.mask
        // An ALPHA_8 bitmap draws in the paint's colour; filtering smooths the stretched cells.
        canvas.drawBitmap(
            mask,
            null,
            RectF(0f, 0f, canvasWidth, canvasHeight),
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { this.color = color },
        )
    }

    /** The baked-underlay path: the region painted opaque inside a layer composited at the fill's
     *  alpha, with the band's ink bitmap over the colour and its cut bitmap (if any) taken from it. */
    fun paint(
        canvas: Canvas,
        fill: RegionFill,
        band: FillUnderlay.Band,
        canvasWidth: Float,
        canvasHeight: Float,
    ) {
        if (canvasWidth <= 0f || canvasHeight <= 0f) return
        if (fill.paintsOver) {
            // The paints-over branch (see `paint`): the colour draws straight, with no layer.
            paintRegion(canvas, fill, canvasWidth, canvasHeight, fill.colorArgb)
            return
        }
        val frame = RectF(0f, 0f, canvasWidth, canvasHeight)
        val layer = canvas.saveLayer(frame, Paint().apply { alpha = fill.colorArgb ushr 24 })
        paintRegion(canvas, fill, canvasWidth, canvasHeight, fill.colorArgb or 0xFF000000.toInt())
        // Ink before cut, matching the over-colour-then-cut order of the live path; both bitmaps
        // draw at the origin, unscaled.
        canvas.drawBitmap(band.underlay.ink, 0f, 0f, FillUnderlay.INK_OVER_COLOUR)
        band.underlay.cut?.let { canvas.drawBitmap(it, 0f, 0f, FillUnderlay.CUT_FROM_COLOUR) }
        canvas.restoreToCount(layer)
    }
}
