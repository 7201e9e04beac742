package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.Canvas
import app.pritanix.core.drawing.ShapePainter
import app.pritanix.core.drawing.StrokePainter
import app.pritanix.domain.drawing.BrushPaint
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.FillTarget
import app.pritanix.domain.drawing.FillTargetingKt
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.brush
import app.pritanix.domain.drawing.isRestylable
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.resolvedStyles
import app.pritanix.renderer.NativeFlood
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/** The offscreen bucket renderer of the GPU canvas: draws a scene and its line masks at the fill's size. */
internal typealias GpuBucket = GpuCanvasFeed.Bucket

/** A bitmap holding [current] painted in order, so later marks can be painted on top of it. */
internal class PaintedMarks(val available: Bitmap) {
    var current: List<Mark> = emptyList()
}

/**
 * How lines cover the page, one entry a pixel: [any] where they show at all, [mask] where they
 * are at least half opaque.
 */
internal class InkCoverage(val mask: BooleanArray, val any: BooleanArray) {
    /** Pixels that carry ink, whatever its colour. */
    val inked: BooleanArray get() = any

    /** Whether the lines draw anything that shows. */
    val visible: Boolean = mask.any { it }
}

/**
 * The walls a fill stops at: [ink], the line coverage, and [solid], the pixels a flood may not
 * cross; owner regions are found from the walls with gaps under [dial] pixels closed.
 */
internal class Walls(
    val ink: InkCoverage?,
    val solid: BooleanArray?,
    val dial: Int,
    val width: Int,
    val height: Int,
    /** Whether the walls came from the GPU renderer, whose library also floods natively. */
    val native: Boolean,
) {
    /** The wall pixels in ascending order, when known. */
    val cells: IntArray? = null

    val owners: FloodFill.Owners by lazy { FloodFill.owners(solid, width, height, dial) }

    val nativeOwners: IntArray? by lazy { solid?.let { NativeFlood.INSTANCE.owners(it, width, height, dial) } }
}

/** Timings of the last fill's stages, for the fill diagnostic. */
private val fillStages = StringBuilder()

internal val CutAlign.stages: StringBuilder get() = fillStages

/** The long side of a fill's raster, in pixels; the same as a region fill's largest grid. */
private const val FILL_LONG_SIDE = RegionFill.MAX_GRID_DIMENSION

/** The raster size a fill is computed at for a page of [aspect]: 1536 pixels along its long side. */
internal fun CutAlign.canonicalSize(aspect: CanvasAspectRatio): Pair<Int, Int> {
    val ratio = aspect.ratio
    return if (ratio >= 1f) {
        FILL_LONG_SIDE to (FILL_LONG_SIDE / ratio).roundToInt().coerceAtLeast(1)
    } else {
        (FILL_LONG_SIDE * ratio).roundToInt().coerceAtLeast(1) to FILL_LONG_SIDE
    }
}

private fun isLine(mark: Mark): Boolean =
    mark is Mark.Ink && mark.stroke.brush.paint == BrushPaint.LINE || mark is Mark.Image && mark.sticker.shape != null

/** The coverage of the line marks among [marks], painted on the CPU; null when there are none. */
internal fun CutAlign.renderInkCoverage(marks: List<Mark>, width: Int, height: Int): InkCoverage? {
    val lines = marks.filter(::isLine)
    if (lines.isEmpty()) return null
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    for (mark in lines) {
        when (mark) {
            is Mark.Ink -> StrokePainter.paint(canvas, mark.stroke, width.toFloat(), height.toFloat())
            is Mark.Image -> ShapePainter.paint(canvas, mark.sticker, width.toFloat(), height.toFloat(), null)
            else -> {}
        }
    }
    return coverageOf(bitmap, width, height).also { bitmap.recycle() }
}

/** The coverage in [bitmap]'s alpha. */
internal fun CutAlign.coverageOf(bitmap: Bitmap, width: Int, height: Int): InkCoverage {
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    return InkCoverage(BooleanArray(pixels.size) { pixels[it] ushr 24 >= 128 }, BooleanArray(pixels.size) { pixels[it] ushr 24 > 0 })
}

/** The coverage in [bytes], one alpha a pixel. */
internal fun CutAlign.coverageOf(bytes: ByteArray, width: Int, height: Int): InkCoverage =
    InkCoverage(BooleanArray(width * height) { (bytes[it].toInt() and 0xFF) >= 128 }, BooleanArray(width * height) { bytes[it].toInt() != 0 })

/** [mask] grown by [steps] pixels. */
internal fun CutAlign.grown(mask: BooleanArray, width: Int, height: Int, steps: Int): BooleanArray =
    FloodFill.dilate(mask, width, height, steps)

/** [mask] shrunk by two pixels: the pixels well inside it. */
internal fun CutAlign.bodyOf(mask: BooleanArray, width: Int, height: Int): BooleanArray {
    var body = mask
    repeat(2) {
        val from = body
        body = BooleanArray(from.size) { i ->
            val x = i % width
            val y = i / width
            from[i] && x > 0 && from[i - 1] && x + 1 < width && from[i + 1] &&
                y > 0 && from[i - width] && y + 1 < height && from[i + width]
        }
    }
    return body
}

/** The pixel of [mask] nearest (x, y) within [reach] pixels, or null. */
internal fun CutAlign.nearest(mask: BooleanArray, width: Int, height: Int, x: Int, y: Int, reach: Int): Int? {
    var best: Int? = null
    var bestDistance = Float.MAX_VALUE
    for (py in (y - reach).coerceAtLeast(0)..(y + reach).coerceAtMost(height - 1)) {
        for (px in (x - reach).coerceAtLeast(0)..(x + reach).coerceAtMost(width - 1)) {
            val i = py * width + px
            if (!mask[i]) continue
            val distance = hypot((px - x).toFloat(), (py - y).toFloat())
            if (distance <= reach && distance < bestDistance) {
                bestDistance = distance
                best = i
            }
        }
    }
    return best
}

/**
 * The pixels showing the seed's colour and joined to it, within the seed's owner when [owners]
 * are given; null when the seed already shows [colour].
 */
internal fun CutAlign.visibleRegion(
    native: Boolean,
    pixels: IntArray,
    width: Int,
    height: Int,
    seed: Int,
    colour: Int,
    owners: IntArray?,
): BooleanArray? {
    val target = pixels[seed]
    if (FloodFill.matches(target, colour)) return null
    val owner = owners?.get(seed) ?: -1
    val visited = BooleanArray(pixels.size)
    if (native) {
        val found = NativeFlood.INSTANCE.visibleRegion(
            pixels, owners, width, height, 16, seed % width, seed / width, owner, colour, visited,
        )
        return if (found) visited else null
    }
    val queue = IntArray(pixels.size)
    val count = kotlin.jvm.internal.Ref.IntRef()
    visited[seed] = true
    queue[count.element++] = seed
    var head = 0
    while (head < count.element) {
        val p = queue[head++]
        val x = p % width
        if (x > 0) FloodFill.visibleRegionVisit(visited, pixels, target, owners, owner, queue, count, p - 1)
        if (x + 1 < width) FloodFill.visibleRegionVisit(visited, pixels, target, owners, owner, queue, count, p + 1)
        if (p >= width) FloodFill.visibleRegionVisit(visited, pixels, target, owners, owner, queue, count, p - width)
        if (p + width < pixels.size) FloodFill.visibleRegionVisit(visited, pixels, target, owners, owner, queue, count, p + width)
    }
    return visited
}

private fun touches(region: BooleanArray, i: Int, width: Int): Boolean {
    val x = i % width
    return region[i] || x > 0 && region[i - 1] || x + 1 < width && region[i + 1] ||
        i >= width && region[i - width] || i + width < region.size && region[i + width]
}

/** Whether a shape of [colour] runs along [region]: its outline lies in or beside it. */
internal fun CutAlign.shapesOfColourAlong(
    marks: List<Mark>,
    colour: Int,
    region: BooleanArray,
    aspect: CanvasAspectRatio,
    kept: FillRaster.Pictures,
): Boolean {
    val shapes = marks.filter { it is Mark.Image && it.sticker.shape.let { s -> s != null && FloodFill.matches(s.argb, colour) } }
    if (shapes.isEmpty()) return false
    val (width, height) = canonicalSize(aspect)
    val cover = kept.lineCoverage(aspect, shapes, width, height) ?: return false
    return cover.mask.indices.any { cover.mask[it] && touches(region, it, width) }
}

/**
 * The wall pixels that show [tapped], the colour of the region: lines hidden under a fill painted
 * over them. Null when no fill paints over lines.
 */
internal fun CutAlign.paintedOverIn(
    marks: List<Mark>,
    pixels: IntArray,
    solid: BooleanArray,
    tapped: Int,
    aspect: CanvasAspectRatio,
    kept: FillRaster.Pictures,
): BooleanArray? {
    if (marks.none { it is Mark.Fill && it.fill.paintsOver }) return null
    return BooleanArray(solid.size) { solid[it] && FloodFill.matches(pixels[it], tapped) }
}

/** The lines of [colour] with a point inside [region], but those in [except]. */
internal fun CutAlign.linesOfColour(
    marks: List<Mark>,
    colour: Int,
    region: BooleanArray,
    width: Int,
    height: Int,
    except: Set<String>?,
): List<Stroke> = marks.mapNotNull { (it as? Mark.Ink)?.stroke }.filter { stroke ->
    stroke.brush.paint == BrushPaint.LINE && FloodFill.matches(stroke.colorArgb, colour) &&
        (except == null || stroke.strokeId !in except) &&
        stroke.points.any { p ->
            region[(p.y * height).toInt().coerceIn(0, height - 1) * width + (p.x * width).toInt().coerceIn(0, width - 1)]
        }
}

/** [labels] with the owners on either side of a painted-over wall pixel joined into one. */
internal fun CutAlign.joinedAcross(labels: IntArray, paintedOver: BooleanArray, width: Int): IntArray {
    val top = (labels.maxOrNull() ?: -1) + 1
    val parent = IntArray(top) { it }
    fun root(label: Int): Int {
        var r = label
        while (parent[r] != r) r = parent[r]
        return r
    }
    val joined = labels.copyOf()
    for (i in labels.indices) {
        if (!paintedOver[i]) continue
        val x = i % width
        var first = -1
        for (n in intArrayOf(if (x > 0) i - 1 else -1, if (x + 1 < width) i + 1 else -1, i - width, i + width)) {
            if (n < 0 || n >= labels.size || labels[n] < 0) continue
            val r = root(labels[n])
            if (first < 0) {
                first = r
            } else if (r != first) {
                parent[maxOf(r, first)] = minOf(r, first)
                first = minOf(r, first)
            }
        }
        // The painted-over pixel itself belongs to the owner it joins.
        if (first >= 0) joined[i] = first
    }
    for (i in joined.indices) if (joined[i] >= 0) joined[i] = root(joined[i])
    return joined
}

/**
 * The tapped fill or line recoloured together with the other lines of its colour inside
 * [region], when all of them may be recoloured; null otherwise.
 */
internal fun CutAlign.fillWithItsLines(
    marks: List<Mark>,
    target: FillTarget,
    tapped: Int,
    region: BooleanArray,
    strokeIds: Set<String>,
    aspect: CanvasAspectRatio,
    kept: FillRaster.Pictures,
): FillRaster.RegionResult? {
    val id = when (target) {
        is FillTarget.Fill -> target.fillId
        is FillTarget.Stroke -> target.strokeId
        else -> return null
    }
    val (width, height) = canonicalSize(aspect)
    val lines = linesOfColour(marks, tapped, region, width, height, setOf(id))
    if (lines.isEmpty() || lines.any { it.strokeId !in strokeIds }) return null
    return FillRaster.RegionResult.RecolorMany(listOf(id) + lines.map { it.strokeId })
}

/**
 * Whether [region] is a mark's own pixels: nothing outside where it shows ([any]), and all of
 * [mask] but a rim no larger than its soft edge, where its colour blends with what lies beneath.
 */
internal fun CutAlign.sameMark(region: BooleanArray, mask: BooleanArray, any: BooleanArray): Boolean {
    var inside = 0
    var missing = 0
    var edge = 0
    for (i in region.indices) {
        if (region[i] && !any[i]) return false
        if (region[i]) inside++
        if (mask[i] && !region[i]) missing++
        if (any[i] && !mask[i]) edge++
    }
    return inside > 0 && missing <= 2 * edge + 8
}

/** The cells of [fill] laid over a [width] by [height] raster: their count and the covered pixels. */
internal fun CutAlign.fillCoverage(fill: RegionFill, width: Int, height: Int): Pair<Int, BooleanArray> {
    var count = 0
    val covered = BooleanArray(width * height) { i ->
        val column = (i % width).toLong() * fill.gridWidth / width
        val row = (i / width).toLong() * fill.gridHeight / height
        fill.covers((row * fill.gridWidth + column).toInt()).also { if (it) count++ }
    }
    return count to covered
}

/** Whether [region] is [fill] again: they differ on at most 3% of the pixels either holds. */
internal fun CutAlign.isFill(region: BooleanArray, fill: RegionFill, width: Int, height: Int): Boolean {
    val covered = fillCoverage(fill, width, height).second
    var either = 0
    var differ = 0
    for (i in region.indices) {
        if (region[i] || covered[i]) either++
        if (region[i] != covered[i]) differ++
    }
    return either > 0 && differ <= either * 0.03f
}

/** The marks painted after [fill], which show on top of it. */
internal fun CutAlign.showingOn(fill: RegionFill, marks: List<Mark>): List<Mark> {
    val at = marks.indexOfFirst { it is Mark.Fill && it.fill.fillId == fill.fillId }
    return if (at < 0) emptyList() else marks.subList(at + 1, marks.size)
}

/** Whether [mask] holds a patch, not only specks and slivers: a pixel with two pixels of it all round. */
internal fun CutAlign.hasPatch(mask: BooleanArray, width: Int, height: Int): Boolean =
    bodyOf(mask, width, height).any { it }

/**
 * [region] with its one-pixel seams closed, along rows then along columns: a pixel between two of
 * its pixels joins it unless it is line ink that is not painted over.
 */
internal fun CutAlign.closeSeams(
    region: BooleanArray,
    pixels: IntArray,
    colour: Int,
    ink: BooleanArray?,
    paintedOver: BooleanArray?,
    width: Int,
    height: Int,
): BooleanArray {
    fun open(i: Int) = ink == null || !ink[i] || paintedOver?.get(i) == true || FloodFill.matches(pixels[i], colour)
    val rows = region.copyOf()
    for (i in region.indices) {
        val x = i % width
        if (!region[i] && x > 0 && x + 1 < width && region[i - 1] && region[i + 1] && open(i)) rows[i] = true
    }
    val columns = rows.copyOf()
    for (i in rows.indices) {
        val y = i / width
        if (!rows[i] && y > 0 && y + 1 < height && rows[i - width] && rows[i + width] && open(i)) columns[i] = true
    }
    return columns
}

/** [region] grown by one pixel under the wall pixels of [solid] it borders. */
internal fun CutAlign.underEdges(region: BooleanArray, solid: BooleanArray?, width: Int, height: Int): BooleanArray {
    if (solid == null) return region
    return BooleanArray(region.size) { region[it] || solid[it] && touches(region, it, width) }
}

/** Adds the cells of [fill] into [packed], a region of a [width] by [height] grid. */
internal fun CutAlign.addCover(packed: ByteArray, fill: RegionFill, width: Int, height: Int) {
    val covered = fillCoverage(fill, width, height).second
    for (i in covered.indices) {
        if (covered[i]) packed[i ushr 3] = (packed[i ushr 3].toInt() or (0x80 ushr (i and 7))).toByte()
    }
}

/** The marks already on the note: its committed strokes, stickers, fills and restyles in order. */
internal fun MaskEdge.localMarks(state: CanvasUiState): List<Mark> {
    val draft = state.draft
    return marksOf(draft.committed, draft.committedStickers, draft.committedOrder, draft.committedFills, draft.committedStyles)
}

/** How long the pictures kept between fills stay after the last one. */
private const val KEEP_PICTURES_MILLIS = 30_000L

/** Lets the kept pictures go once no fill has come for a while. */
internal suspend fun FillRaster.Pictures.releaseWhenIdle() {
    delay(KEEP_PICTURES_MILLIS)
    synchronized(this) { release() }
}

/** Brings the kept pictures up to [marks] at the size, paper and pictures of the last fill, ahead of the next. */
@Suppress("UNCHECKED_CAST")
internal fun FillRaster.Pictures.warm(marks: List<Mark>) {
    synchronized(this) {
        val base = sceneBase ?: return
        val paper = paper ?: return
        bringUpTo(paper, marks.resolvedStyles(), base[2] as Int, base[3] as Int, base[0] as String?, base[1] as Int?, base[4] as Map<String, String>)
    }
}

/**
 * What a bucket tap at [tapPoint] targets among [stack]: an owned line or fill to recolour, a new
 * region to fill, or nothing. Only marks of [ownPending] or [submitted] are recoloured.
 */
internal fun computeTarget(
    stack: List<Mark>,
    tapPoint: NormalizedPoint,
    canvas: CanvasAspectRatio,
    toleranceFraction: Float,
    ownPending: Set<String>,
    submitted: Set<String>,
    circulationPictures: Map<String, Bitmap>,
): FillTarget {
    val point = tapPoint
    val tolerance = toleranceFraction
    // An unowned hit never recolours; it yields NoTarget instead.
    fun owned(id: String) = id in ownPending || id in submitted
    fun Stroke.covers(p: NormalizedPoint, ratio: Float, slack: Float) = FillTargetingKt.covers(this, p, ratio, slack)
    // Taps outside the unit square target nothing, before any scene work.
    if (point.x !in 0f..1f || point.y !in 0f..1f) return FillTarget.NoTarget
    val scene = stack.resolvedStyles()
    val ar = canvas.ratio
    // Walks from the last mark down, so the topmost hit wins.
    for (i in scene.indices.reversed()) {
        when (val mark = scene[i]) {
            is Mark.Ink -> {
                val stroke = mark.stroke
                if (!stroke.isRestylable() || !stroke.covers(point, ar, 0.0009765625f)) continue
                return if (owned(stroke.strokeId)) FillTarget.Stroke(stroke.strokeId, stroke.colorArgb) else FillTarget.NoTarget
            }
            is Mark.Fill -> {
                val fill = mark.fill
                val col = (point.x * fill.gridWidth).toInt().coerceIn(0, fill.gridWidth - 1)
                val row = (point.y * fill.gridHeight).toInt().coerceIn(0, fill.gridHeight - 1)
                if (!fill.covers(row * fill.gridWidth + col)) continue
                // A restylable line beneath the fill that the tap also covers answers instead of
                // the fill; a fill that paints over lines only yields to a line whose nearest
                // centre lies outside it.
                val beneath = scene.subList(0, i).asReversed().firstOrNull {
                    it is Mark.Ink && it.stroke.isRestylable() &&
                        it.stroke.brush.paint == BrushPaint.LINE &&
                        it.stroke.covers(point, ar, 0.0009765625f) &&
                        (!fill.paintsOver || run {
                            val c = FillTargetingKt.nearestCentre(it.stroke, point, ar) ?: return@run false
                            val c2 = (c.first * fill.gridWidth).toInt().coerceIn(0, fill.gridWidth - 1)
                            // The centre's y is in aspect-divided units, so multiplying by ar
                            // restores normalized y before gridding.
                            val r2 = (c.second * ar * fill.gridHeight).toInt().coerceIn(0, fill.gridHeight - 1)
                            !fill.covers(r2 * fill.gridWidth + c2)
                        })
                } as Mark.Ink?
                return if (beneath != null) {
                    if (owned(beneath.stroke.strokeId)) {
                        FillTarget.Stroke(beneath.stroke.strokeId, beneath.stroke.colorArgb)
                    } else {
                        FillTarget.NoTarget
                    }
                } else if (owned(fill.fillId)) {
                    FillTarget.Fill(fill.fillId, fill.colorArgb)
                } else {
                    FillTarget.NoTarget
                }
            }
            // A sticker under the tap (its outline, or else its opaque pixels) ends the search;
            // the bleed check below still applies.
            is Mark.Image -> {
                val g = mark.sticker
                val pixels = circulationPictures[g.imageId]
                val inside = if (g.shape != null) {
                    g.touchesOutline(point, canvas, 0f, false)
                } else if (g.covers(point, canvas, 0f)) {
                    g.text != null || !g.hasImage || pixels == null || MaskEdge.opaqueAt(g, pixels, point, 0f, canvas)
                } else {
                    false
                }
                if (inside) break
            }
            is Mark.Restyle -> {}
        }
    }
    // The negated test also sends NaN and negative tolerances here.
    if (!(tolerance > 0f)) return FillTarget.NewRegion
    // Bleed allowed: the topmost restylable line thinner than the tolerance and within its reach
    // of the tap takes the fill.
    val idx = scene.indices.reversed().firstOrNull { i ->
        val m = scene[i] as? Mark.Ink ?: return@firstOrNull false
        m.stroke.isRestylable() && FillTargetingKt.halfFootprint(m.stroke) < tolerance && m.stroke.covers(point, ar, tolerance)
    }
    if (idx != null) {
        val line = scene[idx] as Mark.Ink
        if (owned(line.stroke.strokeId)) {
            // Step outwards from the line's nearest centre through the tap; if any step lands on
            // ink, the tap opens a new region instead.
            val center = FillTargetingKt.nearestCentre(line.stroke, point, ar)
            if (center != null) {
                val dx = point.x - center.first
                val dy = point.y / ar - center.second
                val d = hypot(dx.toDouble(), dy.toDouble()).toFloat()
                // A tap on the centre gives no direction, and d would divide by zero.
                if (!(d < 1e-6f)) {
                    val n = 16
                    for (k in 1..n) {
                        val t = tolerance * 2f * k / n
                        val corner = NormalizedPoint(point.x + dx / d * t, (point.y / ar + dy / d * t) * ar, null, null)
                        // Any ink counts here, owned or not, with zero slop.
                        if (scene.any { it is Mark.Ink && it.stroke.covers(corner, ar, 0f) }) return FillTarget.NewRegion
                    }
                }
            }
            return FillTarget.Stroke(line.stroke.strokeId, line.stroke.colorArgb)
        }
    }
    return FillTarget.NewRegion
}

/** The region or recolour a bucket tap on [target] makes, computed from the marks frozen at tap time. */
internal fun BucketFill.computeResult(
    stack: List<Mark>,
    canvas: CanvasAspectRatio,
    stateNow: CanvasUiState,
    tapPoint: NormalizedPoint,
    target: FillTarget,
    resultARGB: Int,
    kept: FillRaster.Pictures,
    toleranceFraction: Float,
    ownPending: Set<String>,
    submitted: Set<String>,
): FillRaster.RegionResult =
    // The raster work uses the pictures this fill keeps ([kept]) through the fill itself.
    FillNowResult(stack, canvas, stateNow, tapPoint, this, resultARGB, target, toleranceFraction, ownPending, submitted).compute()
