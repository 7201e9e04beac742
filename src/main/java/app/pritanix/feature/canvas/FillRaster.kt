/*
 * Keeps cached rasters of a drawing's marks so that bucket fills can find their walls and regions.
 * Pictures.bringUpTo brings the caches up to a mark list, either through the GpuBucket or by
 * incrementally painting CPU bitmaps with extend and paintScene. Both CPU paths repaint only the
 * new tail when the cached list is an exact prefix of the new one. walls, lineCoverage and
 * runCoverage then read whatever bringUpTo left behind, and onGpu decides which set of buffers
 * they read. Any change to the backdrop, background colour, size or restyle pictures makes release
 * drop every cache.
 */
package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import app.pritanix.core.drawing.FillUnderlay
import app.pritanix.core.drawing.FillUnderlay.Band
import app.pritanix.core.drawing.FramedImagePainter
import app.pritanix.core.drawing.PaintBands
import app.pritanix.core.drawing.RegionFillPainter
import app.pritanix.core.drawing.ShapePainter
import app.pritanix.core.drawing.StrokePainter
import app.pritanix.core.drawing.TextPainter
import app.pritanix.domain.drawing.BrushPaint
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.brush
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference

internal object FillRaster {

    /** What a bucket tap makes: a new region, a recolour of one or more marks, or nothing. */
    sealed interface RegionResult {
        class Created(val fill: RegionFill) : RegionResult
        class Recolor(val id: String) : RegionResult
        class RecolorMany(val ids: List<String>) : RegionResult
        data object Unchanged : RegionResult
    }

    internal class Pictures {
        /** The page the cached pictures were last brought up to. */
        var paper: CanvasAspectRatio? = null
        /**
         * The CPU bitmap of the whole scene, together with the mark list it currently shows.
         */
        var scene: PaintedMarks? = null
        /**
         * Coverage accumulated from the marks beneath non-paintsOver fills; its painted count is
         * how many marks it already includes.
         */
        var sceneUnderlay: FillUnderlay? = null
        /**
         * The inputs the caches were built for (backdrop path, background colour, width, height,
         * restyle paths); any difference releases everything.
         */
        var sceneBase: List<Any?>? = null
        /**
         * The CPU bitmap of the line-paint strokes and shape stickers.
         */
        var ink: PaintedMarks? = null
        /**
         * The CPU bitmap of stamped strokes only, painted over the same mark list as ink.
         */
        var wall: PaintedMarks? = null
        /** Whether [gpuScene] was GPU-painted this frame (else it is the CPU [scene]). */
        var onGpu: Boolean = false
        /** The GPU-rendered scene pixels; null when the scene was not painted on the GPU. */
        var gpuScene: IntArray? = null
        @Volatile var gpu: GpuBucket? = null

        /** The line coverage from the GPU render; null when there are no line marks. */
        var gpuInk: ByteArray? = null
        /** The coverage of stamped lines from the GPU render; null when no line is stamped. */
        var gpuWall: ByteArray? = null
        /**
         * The key of gpuInk, gpuWall and dial, the withWalls flag, and the Walls built from them.
         */
        var gpuWalls: Triple<List<Any?>, Boolean, Walls>? = null
        /** The line marks [gpuInk]/[gpuWall] were rendered from. */
        var gpuLines: ArrayList<Mark>? = null
        /** The marks [gpuScene] was rendered from. */
        var gpuMarks: List<Mark>? = null
        // The decoded backdrop for the GPU render, keyed by its path.
        var gpuBackground: Pair<String, Bitmap?>? = null
        /**
         * Packed run coverage keyed by mark list, cleared only by release.
         */
        val runs = HashMap<List<Mark>, ByteArray?>()

        internal companion object {
            /**
             * Bring [tracker0]'s bitmap up to [current]: when it already holds a prefix of
             * [current], only the rest is painted with [function]; otherwise it is cleared and
             * repainted. An empty list releases the bitmap.
             */
            fun extend(
                tracker0: PaintedMarks?,
                current: ArrayList<Mark>,
                width: Int,
                height: Int,
                function: (Canvas, Mark) -> Unit,
            ): PaintedMarks? {
                // An empty list recycles the bitmap and returns null, so the caller's field goes
                // back to null.
                if (current.isEmpty()) {
                    tracker0?.available?.recycle()
                    return null
                }
                val tracker = tracker0 ?: PaintedMarks(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
                val available = tracker.available
                val current1 = tracker.current
                // prefix is the first index where the lists differ. k keeps it only when every
                // cached mark still matches. For example, cached [a,b] and new [a,b,c] give prefix
                // 2, so k is 2 and only c is painted. Cached [a,x] gives prefix 1 and k 0, and
                // cached [a,b,c] against new [a,b] gives prefix 2, which is not 3, so k is 0 and a
                // full repaint follows.
                val min = minOf(current1.size, current.size)
                val prefix =
                        (0..<min).firstOrNull {
                            current1[it] != current[it]
                        }
                            ?: min
                val k = if (prefix != current1.size) 0 else prefix
                if (k == 0) {
                    available.eraseColor(android.graphics.Color.TRANSPARENT)
                }
                // Long runs of new marks are painted in parallel bands.
                if (current.size - k >= 6) {
                    PaintBands.paint(width, height) { clip ->
                        val canvas = Canvas(tracker.available)
                        canvas.clipRect(clip)
                        for (i in k..<current.size) {
                            function(canvas, current[i])
                        }
                    }
                } else {
                    val canvas = Canvas(available)
                    for (i in k..<current.size) {
                        function(canvas, current[i])
                    }
                }
                // The list object itself is stored and compared element by element on the next
                // call.
                tracker.current = current
                return tracker
            }
        }

        /**
         * Bring the cached pictures up to [scene]: on the GPU when a [gpu] bucket is set and
         * draws successfully, else into the CPU [ink], [wall] and [scene] bitmaps.
         */
        internal fun bringUpTo(
            paper: CanvasAspectRatio,
            scene: List<Mark>,
            width: Int,
            height: Int,
            backdropUri: String?,
            realization: Int?,
            restyleUris: Map<String, String>,
        ) {
            val line = BrushPaint.LINE
            // restyleUris is part of the base, so changing any restyle path also discards the GPU
            // and CPU pictures.
            val base = listOf(backdropUri, realization, width, height, restyleUris)
            if (base != sceneBase) {
                release()
            }
            sceneBase = base
            this.paper = paper
            val gpu = this.gpu
            val painted =
                if (gpu != null) {
                    // The GPU redraws only when the scene list differs from the one last drawn or
                    // no pixels are held; otherwise the previous GPU picture counts as painted.
                    if (scene != gpuMarks || gpuScene == null) {
                        // These are line-paint strokes plus stickers with a shape; lineCoverage
                        // and the CPU path use the same test.
                        val lines = scene.filterTo(ArrayList()) { m ->
                            m is Mark.Ink && m.stroke.brush.paint == line ||
                                m is Mark.Image && m.sticker.shape != null
                        }
                        val stamped = scene.any { m -> m is Mark.Ink && m.stroke.brush.stamp != null }
                        val sameLines = lines == gpuLines
                        val size = width * height
                        // New coverage arrays are allocated only when the line marks changed or
                        // the array is missing. Otherwise null is passed and the cached arrays
                        // stay in place. The wall array also needs at least one stamped stroke.
                        val inkBytes =
                            if (lines.isNotEmpty() && (!sameLines || gpuInk == null)) ByteArray(size) else null
                        val wallBytes =
                            if (lines.isNotEmpty() && stamped && (!sameLines || gpuWall == null)) ByteArray(size) else null
                        val background = gpuBackground
                        // The backdrop is decoded once per path. A failed decode is stored as a
                        // null bitmap under that path, so it is not retried until the path
                        // changes.
                        if (background?.first != backdropUri) {
                            background?.second?.recycle()
                            gpuBackground =
                                backdropUri?.let { uri ->
                                    uri to runCatching { BitmapFactory.decodeFile(uri) }.getOrNull()
                                }
                        }
                        val pixels = IntArray(size)
                        // When neither coverage array is requested, no line list is passed.
                        val drawnLines = if (inkBytes == null && wallBytes == null) null else lines
                        // A null realization becomes -1, which as an ARGB int is opaque white;
                        // paintScene uses the same default.
                        if (!gpu.draw(
                                paper, scene, drawnLines, width, height, realization ?: -1,
                                gpuBackground?.second, pixels, inkBytes, wallBytes,
                            )
                        ) {
                            // On failure the GPU records are cleared so the next GPU attempt
                            // redraws in full, and painted becomes false so the CPU path below
                            // runs.
                            gpuLines = null
                            gpuMarks = null
                            gpuInk = null
                            gpuWall = null
                            false
                        } else {
                            gpuScene = pixels
                            // Coverage that was not re-rendered keeps its previous arrays. Both
                            // are dropped when there are no lines, and the wall array is also
                            // dropped when nothing is stamped.
                            if (inkBytes != null) {
                                gpuInk = inkBytes
                            }
                            if (wallBytes != null) {
                                gpuWall = wallBytes
                            }
                            if (lines.isEmpty()) {
                                gpuInk = null
                            }
                            if (lines.isEmpty() || !stamped) {
                                gpuWall = null
                            }
                            gpuLines = lines
                            gpuMarks = scene
                            // The CPU bitmaps are freed because nothing reads them while onGpu is
                            // true.
                            releaseCpu()
                            true
                        }
                    } else {
                        true
                    }
                } else {
                    false
                }
            onGpu = painted
            if (painted) {
                return
            }
            val lines = scene.filterTo(ArrayList()) { m ->
                m is Mark.Ink && m.stroke.brush.paint == line ||
                    m is Mark.Image && m.sticker.shape != null
            }
            // The ink bitmap receives strokes through StrokePainter and shape stickers through
            // ShapePainter.
            ink = extend(ink, lines, width, height) { canvas, mark ->
                when (mark) {
                    is Mark.Ink -> StrokePainter.paint(canvas, mark.stroke, width.toFloat(), height.toFloat())
                    is Mark.Image -> ShapePainter.paint(canvas, mark.sticker, width.toFloat(), height.toFloat(), null)
                    else -> {}
                }
            }
            // The wall bitmap tracks the same lines list as ink so its prefix bookkeeping matches,
            // but only stamped strokes are painted into it. With no stamped stroke in the scene,
            // the bitmap is recycled.
            wall =
                if (scene.any { m -> m is Mark.Ink && m.stroke.brush.stamp != null }) {
                    extend(wall, lines, width, height) { canvas, mark ->
                        if (mark is Mark.Ink && mark.stroke.brush.stamp != null) {
                            StrokePainter.paint(canvas, mark.stroke, width.toFloat(), height.toFloat())
                        }
                    }
                } else {
                    wall?.available?.recycle()
                    null
                }
            paintScene(scene, width, height, backdropUri, realization, restyleUris)
        }

        /**
         * Paint [marks] into the CPU [scene] bitmap over the background color and backdrop,
         * reusing the prefix it already holds.
         */
        private fun paintScene(
            marks: List<Mark>,
            width: Int,
            height: Int,
            backdropUri: String?,
            realization: Int?,
            restyleUris: Map<String, String>,
        ) {
            // The scene bitmap is created on first use at the given size.
            val tracker = this.scene ?: PaintedMarks(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
            this.scene = tracker
            val current = tracker.current
            val min = minOf(current.size, marks.size)
            val prefix = (0..<min).firstOrNull { current[it] != marks[it] } ?: min
            val k = if (prefix != tracker.current.size || tracker.current.isEmpty()) 0 else prefix
            if (k == 0) {
                // A full repaint clears the bitmap, fills it with the background colour, then
                // stretches the backdrop over the whole bitmap. The backdrop is decoded afresh
                // each time and recycled after drawing, and a failed decode leaves only the
                // colour.
                tracker.available.eraseColor(0)
                val canvas = Canvas(tracker.available)
                canvas.drawColor(realization ?: -1)
                val backdrop =
                    backdropUri?.let { uri -> runCatching { BitmapFactory.decodeFile(uri) }.getOrNull() }
                if (backdrop != null) {
                    canvas.drawBitmap(
                        backdrop,
                        null,
                        RectF(0f, 0f, width.toFloat(), height.toFloat()),
                        Paint(Paint.FILTER_BITMAP_FLAG),
                    )
                    backdrop.recycle()
                }
            }
            // The first fill still to paint that does not paint over what lies beneath it.
            val firstUnder =
                (k until marks.size).firstOrNull { index ->
                    val mark = marks[index]
                    mark is Mark.Fill && !mark.fill.paintsOver
                }
            val underlay =
                if (firstUnder != null) {
                    val underlay = sceneUnderlay ?: FillUnderlay(width.toFloat(), height.toFloat(), width, height)
                    sceneUnderlay = underlay
                    // The underlay is reset when it already includes marks past firstUnder, or
                    // when the cached scene diverges before underlay.painted. For example, painted
                    // 5 with the lists first differing at index 3 gives common 3, which is less
                    // than 5, so it is stale. tracker.current is still the previous list here.
                    val stale =
                        underlay.painted > firstUnder ||
                            run {
                                val current1 = tracker.current
                                val min1 = minOf(current1.size, marks.size)
                                val common = (0..<min1).firstOrNull { current1[it] != marks[it] } ?: min1
                                common < underlay.painted
                            }
                    if (stale) {
                        underlay.ink.eraseColor(0)
                        underlay.cut?.eraseColor(0)
                        underlay.painted = 0
                    }
                    underlay
                } else {
                    null
                }
            // Banding happens only when no sticker in the list has an image.
            val noImages = marks.none { m -> m is Mark.Image && m.sticker.hasImage }
            // When at least 6 marks separate the underlay from the first fill, each band advances
            // its own Band up to firstUnder. The picture source returns null because no image is
            // present. The last band stored supplies the new painted count.
            if (underlay != null && noImages && firstUnder!! - underlay.painted >= 6) {
                // Catch the underlay up to the first fill in parallel bands.
                val warmed = AtomicReference<Band>()
                PaintBands.paint(width, height) { clip ->
                    val band = Band(underlay, clip, 2)
                    band.advance(marks, firstUnder) { null }
                    warmed.set(band)
                }
                val band = warmed.get()
                if (band != null) {
                    underlay.painted = band.painted
                }
            }
            val reference = AtomicReference<Band>()

            // Each call builds its own Band and decode cache, so parallel bands share neither.
            fun paintBand(clip: Rect?) {
                val canvas = Canvas(tracker.available)
                if (clip != null) {
                    canvas.clipRect(clip)
                }
                val band = underlay?.let { Band(it, clip, 2) }
                val decoded = LinkedHashMap<String, Bitmap?>()
                // Decodes each restyle picture once per band.
                val picture = { sticker: Sticker ->
                    decoded.getOrPut(sticker.imageId) {
                        restyleUris[sticker.imageId]?.let { uri -> runCatching { BitmapFactory.decodeFile(uri) }.getOrNull() }
                    }
                }
                loop@
                for (index in k..<marks.size) {
                    when (val mark = marks[index]) {
                        is Mark.Ink -> StrokePainter.paint(canvas, mark.stroke, width.toFloat(), height.toFloat())
                        is Mark.Image ->
                            when {
                                mark.sticker.shape != null ->
                                    ShapePainter.paint(canvas, mark.sticker, width.toFloat(), height.toFloat(), null)
                                mark.sticker.text != null ->
                                    TextPainter.paint(canvas, mark.sticker, width.toFloat(), height.toFloat(), false)
                                else -> {
                                    // An image sticker with no restyle path, or one whose picture
                                    // fails to decode, is skipped. Otherwise its bitmap is decoded
                                    // per mark and recycled after drawing.
                                    val uri = restyleUris[mark.sticker.imageId] ?: continue@loop
                                    // Decode failures skip the picture.
                                    val bitmap = try {
                                        BitmapFactory.decodeFile(uri)
                                    } catch (_: Throwable) {
                                        null
                                    } ?: continue@loop
                                    FramedImagePainter.paintPlaced(
                                        canvas,
                                        bitmap,
                                        mark.sticker,
                                        width.toFloat(),
                                        height.toFloat(),
                                    )
                                    bitmap.recycle()
                                }
                            }
                        is Mark.Restyle -> {}
                        is Mark.Fill ->
                            if (band == null) {
                                RegionFillPainter.paint(canvas, mark.fill, marks.subList(0, index), width.toFloat(), height.toFloat(), picture)
                            } else {
                                if (!mark.fill.paintsOver) {
                                    band.advance(marks, index, picture)
                                }
                                RegionFillPainter.paint(canvas, mark.fill, band, width.toFloat(), height.toFloat())
                            }
                    }
                }
                // Pictures decoded for fills are recycled when the band finishes.
                for (bitmap in decoded.values.filterNotNull()) {
                    bitmap.recycle()
                }
                if (band != null) {
                    reference.set(band)
                }
            }

            // Banding runs when at least 6 marks remain to paint and no image sticker is present.
            if (noImages && marks.size - k >= 6) {
                PaintBands.paint(width, height) { clip -> paintBand(clip) }
            } else {
                paintBand(null)
            }
            val band = reference.get()
            // The painted count is taken from whichever band stored itself last.
            if (band != null && underlay != null) {
                underlay.painted = band.painted
            }
            // Recording the list lets the next call reuse its matching prefix.
            tracker.current = marks
        }

        /** The coverage of the line marks in [marks], drawn on the GPU when possible. */
        internal fun lineCoverage(
            paper: CanvasAspectRatio,
            marks: List<Mark>,
            width: Int,
            height: Int,
        ): InkCoverage? {
            // Without a GPU bucket, coverage is rendered on the CPU from all marks.
            val gpu = this.gpu ?: return CutAlign.renderInkCoverage(marks, width, height)
            val lines = marks.filterTo(ArrayList()) { m ->
                m is Mark.Ink && m.stroke.brush.paint == BrushPaint.LINE ||
                    m is Mark.Image && m.sticker.shape != null
            }
            // With the GPU, a list with no line marks yields no coverage.
            if (lines.isEmpty()) {
                return null
            }
            val coverage = ByteArray(width * height)
            // Only the coverage output is requested: no scene, no pixels, no backdrop, and 0 as
            // the colour.
            if (!gpu.draw(paper, null, lines, width, height, 0, null, null, coverage, null)) {
                // A failed GPU draw falls back to the CPU render.
                return CutAlign.renderInkCoverage(marks, width, height)
            }
            return CutAlign.coverageOf(coverage, width, height)
        }

        @Synchronized
        fun release() {
            releaseCpu()
            sceneBase = null
            onGpu = false
            gpuScene = null
            gpuInk = null
            gpuWall = null
            gpuLines = null
            gpuMarks = null
            gpuWalls = null
            gpuBackground?.second?.recycle()
            gpuBackground = null
            runs.clear()
        }

        /**
         * Frees only the CPU bitmaps and underlay; the GPU buffers stay in place.
         */
        fun releaseCpu() {
            scene?.available?.recycle()
            ink?.available?.recycle()
            wall?.available?.recycle()
            sceneUnderlay?.recycle()
            scene = null
            sceneUnderlay = null
            ink = null
            wall = null
        }

        /** The packed line coverage of [marks], grown around stamped lines; cached per mark list. */
        internal fun runCoverage(
            paper: CanvasAspectRatio,
            marks: List<Mark>,
            width: Int,
            height: Int,
        ): ByteArray? {
            val runs = this.runs
            // getOrPut recomputes when the stored value is null, so mark lists without line
            // coverage are rendered again on every call.
            return runs.getOrPut(marks) {
                val any = lineCoverage(paper, marks, width, height)?.any
                if (any != null) {
                    val covered =
                        if (marks.any { m -> m is Mark.Ink && m.stroke.brush.stamp != null }) {
                            // When any stroke is stamped, the whole coverage is grown with
                            // argument 6 before packing.
                            CutAlign.grown(any, width, height, 6)
                        } else {
                            any
                        }
                    RegionFill.pack(covered)
                } else {
                    null
                }
            }
        }

        /** The fill walls from the current line coverage; cached while the scene is on the GPU. */
        internal fun walls(
            width: Int,
            height: Int,
            dial: Int,
            withWalls: Boolean,
        ): Walls {
            // The list compares the byte arrays by identity, so freshly rendered arrays miss the
            // cache even when their contents are equal.
            val key = listOf(gpuInk, gpuWall, dial)
            val cached = gpuWalls
            // Cached walls are reused only while the scene is on the GPU.
            if (cached != null && onGpu && cached.first == key && cached.second == withWalls) {
                return cached.third
            }
            // The latch coverage comes from the GPU ink bytes or the CPU ink bitmap, depending on
            // where the scene was painted.
            val latch =
                if (onGpu) {
                    gpuInk?.let { CutAlign.coverageOf(it, width, height) }
                } else {
                    ink?.let { CutAlign.coverageOf(it.available, width, height) }
                }
            val mask =
                if (withWalls) {
                    val wallMask =
                        if (onGpu) {
                            // A GPU wall byte of 128 or more counts as wall; on the CPU, a pixel
                            // alpha of 128 or more does.
                            gpuWall?.let { bytes -> BooleanArray(bytes.size) { (bytes[it].toInt() and 0xff) >= 128 } }
                        } else {
                            wall?.let { tracker ->
                                val size = width * height
                                val pixels = IntArray(size)
                                tracker.available.getPixels(pixels, 0, width, 0, 0, width, height)
                                BooleanArray(size) { pixels[it] ushr 24 >= 128 }
                            }
                        }
                    // The mask is wall OR latch. With walls requested but no wall mask available,
                    // the mask stays null rather than falling back to the latch mask.
                    wallMask?.let { walled ->
                        BooleanArray(walled.size) { i ->
                            walled[i] || latch != null && latch.mask[i]
                        }
                    }
                } else {
                    latch?.mask
                }
            val walls = Walls(latch, mask, dial, width, height, onGpu)
            // The cache is kept only for GPU walls and is cleared otherwise.
            gpuWalls = if (onGpu) Triple(key, withWalls, walls) else null
            return walls
        }
    }
}
