/*
 * Works out what a bucket tap should do: recolour one stroke, recolour several strokes, recolour
 * an existing fill, leave the canvas unchanged, or create a new RegionFill. compute() first reads
 * the canvas pixels and wall masks from `kept` while holding its lock. It then places the seed at
 * the tap, moving it onto the tapped stroke when needed, and floods either a region bounded by
 * walls (mode 1) or a region of visible colour (mode 2). It may flood again when lines are hidden
 * under paint. It then tests the region against candidate lines, the tapped stroke and the
 * previous fill before packing the new mask. Each call clears the shared CutAlign.stages log and
 * appends the elapsed time of every stage to it.
 */
package app.pritanix.feature.canvas

import android.os.SystemClock
import app.pritanix.domain.drawing.BrushPaint
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.FillTarget
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.brush
import app.pritanix.domain.drawing.resolvedStyles
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.renderer.NativeFlood
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** The frozen inputs a bucket tap needs; the region is computed off the main thread. */
internal class FillNowResult(
    private val marks: List<Mark>,
    private val aspect: CanvasAspectRatio,
    private val state: CanvasUiState,
    private val point: NormalizedPoint,
    private val fill: BucketFill,
    private val colour: Int,
    private val target: FillTarget,
    private val tolerance: Float,
    private val own: Set<String>,
    private val posted: Set<String>,
) {
    /** The region under the tap, computed from the state frozen at tap time. */
    fun compute(): FillRaster.RegionResult {
        val stickerPaths = state.stickerPaths
        // A fresh id is drawn on every call, but it is used only when the result is a newly
        // created fill.
        val fillId = UUID.randomUUID().toString()
        val authorUserId = fill.authorUserId()
        val authorDeviceId = fill.authorDeviceId()
        val background = state.draft.background
        // Paper photos are left out of the raster.
        val backgroundPath =
            if ((background as? CanvasBackground.Photo)?.photo?.isPaper == true) null else state.backgroundPath
        val backgroundArgb = (background as? CanvasBackground.Colour)?.argb
        // The union of own and posted stroke ids limits which lines may be recoloured as a group.
        val strokeIds = own + posted
        val kept = fill.kept

        // The stage log is shared, so it is cleared here, and stage() appends the milliseconds
        // elapsed since the previous mark.
        CutAlign.stages.setLength(0)
        var since = SystemClock.uptimeMillis()
        fun stage(name: String) {
            val now = SystemClock.uptimeMillis()
            CutAlign.stages.append(name).append(' ').append(now - since).append("ms; ")
            since = now
        }

        // The raster uses the canonical size for the aspect ratio, and all normalized points are
        // scaled to it.
        val (width, height) = CutAlign.canonicalSize(aspect)
        val styled = marks.resolvedStyles()
        // This is non-null only when the target is a stroke and an ink mark with that stroke id is
        // among the resolved marks.
        val tappedStroke = (target as? FillTarget.Stroke)?.let { stroke ->
            styled.firstNotNullOfOrNull { mark ->
                (mark as? Mark.Ink)?.stroke?.takeIf { it.strokeId == stroke.strokeId }
            }
        }
        // This is the coverage of the tapped stroke alone; it later drives seed placement and the
        // whole-stroke match check.
        val coverage = tappedStroke?.let { kept.lineCoverage(aspect, listOf(Mark.Ink(it)), width, height) }
        // A stroke that draws nothing visible is recoloured as a whole.
        if (tappedStroke != null && (coverage == null || !coverage.visible)) {
            return FillRaster.RegionResult.Recolor(tappedStroke.strokeId)
        }
        // 3.072 rounds to 3; the result is kept at 1 or more and is passed as the gap to the wall
        // and owner builders.
        val gap = 3.072f.roundToInt().coerceAtLeast(1)
        val size = width * height
        val pixels = IntArray(size)
        // Holding kept's monitor keeps the bringUpTo update, the wall build and the pixel copy
        // together with respect to other code that locks `kept`. If neither the GPU scene nor the
        // CPU scene exists, pixels stay all zero.
        val walls = synchronized(kept) {
            kept.bringUpTo(aspect, styled, width, height, backgroundPath, backgroundArgb, stickerPaths)
            // This is true when any ink mark uses a stamp brush; it changes how walls are built.
            val stamped = styled.any { it is Mark.Ink && it.stroke.brush.stamp != null }
            val walls = kept.walls(width, height, gap, stamped)
            if (kept.onGpu) {
                kept.gpuScene?.copyInto(pixels)
            } else {
                kept.scene?.let { it.available.getPixels(pixels, 0, width, 0, 0, width, height) }
            }
            walls
        }
        stage("read")

        val ink = walls.ink
        val solid = walls.solid
        // This clamps a normalized point into the grid and returns its row-major index. For
        // example, with a 100x50 grid, (0.5, 1.0) gives row 49 and column 50, which is index 4950.
        fun cellOf(p: NormalizedPoint) =
            (p.y * height).toInt().coerceIn(0, height - 1) * width + (p.x * width).toInt().coerceIn(0, width - 1)

        val tapX = (point.x * width).toInt().coerceIn(0, width - 1)
        val tapY = (point.y * height).toInt().coerceIn(0, height - 1)
        var seed = tapY * width + tapX
        // A tap beside the tapped stroke is moved onto its nearest covered pixel.
        if (coverage != null && !coverage.mask[seed]) {
            // The search reach is the tolerance scaled by width; for example, 0.02 × 1000 gives 20
            // pixels. The stroke's body is searched first, within reach + 2, and then its raw
            // mask, within reach. If neither search finds a pixel, the whole stroke is recoloured.
            val reach = (tolerance * width).roundToInt()
            seed = CutAlign.nearest(CutAlign.bodyOf(coverage.mask, width, height), width, height, tapX, tapY, reach + 2)
                ?: CutAlign.nearest(coverage.mask, width, height, tapX, tapY, reach)
                ?: return FillRaster.RegionResult.Recolor(tappedStroke!!.strokeId)
        }
        stage("start")

        // Mode 1 is a flood bounded by walls and mode 2 is a flood by visible colour; the mode is
        // stored in the created RegionFill.
        var mode: Int
        var region: BooleanArray
        // The bordered flood runs only when there is an ink mask and the seed is not on ink;
        // otherwise the visible-colour flood is used.
        if (ink != null && !ink.mask[seed]) {
            if (walls.native) {
                region = BooleanArray(size)
                // The native flood writes into region, and a false return means there is nothing
                // to fill.
                val bordered = NativeFlood.INSTANCE.bordered(
                    pixels, solid, ink.inked, walls.nativeOwners, width, height,
                    seed % width, seed / width, colour, 16, 1, region,
                )
                stage("native")
                if (!bordered) return FillRaster.RegionResult.Unchanged
            } else {
                val x = seed % width
                val y = seed / width
                val inked = ink.inked
                // This is the in-process flood. It gives null for inconsistent sizes, a seed on a
                // solid wall, an uninked seed that already matches the colour, a negative owner
                // label, or a base colour that already matches.
                val inside: BooleanArray? = run region@{
                    if (width <= 0 || height <= 0 || size.toLong() != height.toLong() * width ||
                        (solid != null && solid.size != size) || inked.size != size ||
                        x !in 0 until width || y !in 0 until height
                    ) return@region null
                    val start = y * width + x
                    if (solid != null && solid[start]) return@region null
                    if (!inked[start] && FloodFill.matches(pixels[start], colour)) return@region null
                    // Owner labels come from the walls when they are present and are computed here
                    // otherwise.
                    val labels = (walls.owners ?: FloodFill.owners(solid, width, height, gap)).labels
                    val label = labels?.get(start) ?: 0
                    if (label < 0) return@region null
                    // On ink, the colour to match is that of the closest uninked pixel in the same owner.
                    val base = if (inked[start]) {
                        // Without labels, every pixel gets owner 0, so the whole canvas counts as
                        // one owner.
                        val owner = labels ?: IntArray(size)
                        val seen = BooleanArray(size)
                        val queue = IntArray(size)
                        queue[0] = start
                        seen[start] = true
                        var head = 0
                        var layerEnd = 1
                        var tail = 1
                        fun enqueue(q: Int) {
                            if (!seen[q] && owner[q] == label) {
                                seen[q] = true
                                queue[tail++] = q
                            }
                        }
                        var found: Int? = null
                        // This is a breadth-first search taken one layer at a time. Within the
                        // first layer that contains an uninked pixel, the smallest index wins, so
                        // ties at equal distance go to the pixel that comes first in row-major
                        // order. If no uninked pixel is reached, the start pixel's own colour is
                        // used.
                        while (head < layerEnd) {
                            var nearest = Int.MAX_VALUE
                            while (head < layerEnd) {
                                val p = queue[head++]
                                if (!inked[p]) nearest = minOf(nearest, p)
                                val px = p % width
                                val py = p / width
                                if (px > 0) enqueue(p - 1)
                                if (px + 1 < width) enqueue(p + 1)
                                if (py > 0) enqueue(p - width)
                                if (py + 1 < height) enqueue(p + width)
                            }
                            if (nearest != Int.MAX_VALUE) {
                                found = pixels[nearest]
                                break
                            }
                            layerEnd = tail
                        }
                        found ?: pixels[start]
                    } else {
                        pixels[start]
                    }
                    // Flooding with the colour that is already there would change nothing.
                    if (FloodFill.matches(base, colour)) return@region null
                    val reached = BooleanArray(size)
                    val queue = IntArray(size)
                    queue[0] = start
                    reached[start] = true
                    var tail = 1
                    // A pixel joins when it has the same owner label and is either inked or
                    // matches the base colour, so the flood passes through ink lying inside the
                    // area.
                    fun join(q: Int) {
                        if (!reached[q] && (labels == null || labels[q] == label) &&
                            (inked[q] || FloodFill.matches(pixels[q], base))
                        ) {
                            reached[q] = true
                            queue[tail++] = q
                        }
                    }
                    var head = 0
                    // This is a 4-connected breadth-first flood; row and column come from the flat
                    // index.
                    while (head < tail) {
                        val p = queue[head++]
                        val py = p / width
                        val px = p - py * width
                        if (px > 0) join(p - 1)
                        if (px < width - 1) join(p + 1)
                        if (py > 0) join(p - width)
                        if (py < height - 1) join(p + width)
                    }
                    reached
                }
                if (inside == null) return FillRaster.RegionResult.Unchanged
                val grown = if (solid != null) {
                    // If the walls do not list their solid cells, the list is built with two
                    // passes: one to count the cells and one to fill the list.
                    val cells = walls.cells ?: run {
                        var count = 0
                        for (i in solid.indices) if (solid[i]) count++
                        val cells = IntArray(count)
                        var next = 0
                        for (i in solid.indices) if (solid[i]) cells[next++] = i
                        cells
                    }
                    // The flooded area is grown toward the centres of the bounding lines.
                    FloodFill.towardLineCentres(inside, solid, width, height, cells)
                } else {
                    null
                }
                // The region is the union of the flood and its growth toward the lines.
                region = BooleanArray(inside.size) { inside[it] || (grown != null && grown[it]) }
                // Pinholes are closed in the region using the solid walls.
                if (solid != null) region = FloodFill.closePinholes(region, solid, width, height)
            }
            mode = 1
        } else {
            // The visible-colour flood is run from the seed without owner labels.
            region = CutAlign.visibleRegion(walls.native, pixels, width, height, seed, colour, null)
                ?: return FillRaster.RegionResult.Unchanged
            mode = 2
        }
        stage("flood")

        // The colour under the seed is used to find lines and shapes of the same colour.
        val tapped = pixels[seed]
        val shapesAlong = mode == 1 && CutAlign.shapesOfColourAlong(styled, tapped, region, aspect, kept)
        val paintedOver = if (mode == 1 && solid != null) {
            CutAlign.paintedOverIn(styled, pixels, solid, tapped, aspect, kept)
        } else {
            null
        }
        // Enough painted-over wall touching the region means its lines are hidden under paint.
        var hiddenEdge = false
        // This counts wall pixels that are both solid and painted over and that lie in the region
        // or next to it on any of the four sides, stopping once it reaches 64.
        if (paintedOver != null && solid != null) {
            var touching = 0
            for (i in region.indices) {
                if (!solid[i] || !paintedOver[i]) continue
                val px = i % width
                val touches = region[i] || px > 0 && region[i - 1] || px + 1 < width && region[i + 1] ||
                    i >= width && region[i - width] || i + width < region.size && region[i + width]
                if (touches && ++touching >= 64) {
                    hiddenEdge = true
                    break
                }
            }
        }
        // The region counts as hidden when shapes run along it, when painted-over walls border it,
        // or, in mode 1, when lines of the tapped colour lie in it.
        val hidden = shapesAlong || hiddenEdge ||
            (mode == 1 && CutAlign.linesOfColour(styled, tapped, region, width, height, null).isNotEmpty())
        stage("hidden")

        if (hidden) {
            // A tapped line is an ink LINE stroke, or a sticker with a shape, whose colour matches
            // the tapped pixel.
            fun isTappedLine(mark: Mark): Boolean = when (mark) {
                is Mark.Ink -> mark.stroke.brush.paint == BrushPaint.LINE &&
                    FloodFill.matches(mark.stroke.colorArgb, tapped)
                is Mark.Image -> mark.sticker.shape.let { it != null && FloodFill.matches(it.argb, tapped) }
                else -> false
            }
            // Owner labels joined across painted-over walls are used only when no tapped-colour
            // line exists. Otherwise the labels are built below from the coverage of the other
            // marks, minus the painted-over pixels.
            var owners: IntArray? = if (paintedOver != null && styled.none { isTappedLine(it) }) {
                (if (walls.native) walls.nativeOwners else walls.owners.labels)
                    ?.let { CutAlign.joinedAcross(it, paintedOver, width) }
            } else {
                null
            }
            val lines = if (owners == null) {
                kept.lineCoverage(aspect, styled.filterNot { isTappedLine(it) }, width, height)?.let { cover ->
                    val mask = cover.mask
                    if (paintedOver != null) BooleanArray(mask.size) { mask[it] && !paintedOver[it] } else mask
                }
            } else {
                null
            }
            // The fallback labelling uses the same builder family as the walls, either native or
            // in-process.
            if (owners == null && lines != null) {
                owners = if (walls.native) {
                    NativeFlood.INSTANCE.owners(lines, width, height, gap)
                } else {
                    FloodFill.owners(lines, width, height, gap).labels
                }
            }
            // The region is flooded again by visible colour within these owners. Unless shapes run
            // along the region, filling it together with its lines may end the call early.
            region = CutAlign.visibleRegion(walls.native, pixels, width, height, seed, colour, owners)
                ?: return FillRaster.RegionResult.Unchanged
            if (!shapesAlong) {
                CutAlign.fillWithItsLines(styled, target, tapped, region, strokeIds, aspect, kept)?.let { return it }
            }
            mode = 2
        }
        stage("reflood")

        if (mode == 2) {
            // The line colour is the tapped stroke's colour when there is one; otherwise it is the
            // pixel under the seed.
            val lineColour = tappedStroke?.colorArgb ?: pixels[seed]
            // Candidates are LINE ink strokes of that colour, with known ids, that have at least
            // one point inside the region.
            val candidates = styled
                .mapNotNull { (it as? Mark.Ink)?.stroke }
                .filter { stroke ->
                    stroke.colorArgb == lineColour && stroke.brush.paint == BrushPaint.LINE &&
                        stroke.strokeId in strokeIds && stroke.points.any { region[cellOf(it)] }
                }
            // Rough pixel area the candidate lines can cover.
            var budget = 0L
            for (stroke in candidates) {
                // The reach is the stroke's width in pixels. For example, a width factor of 1 ×
                // width 0.01 × 1000 gives a reach of 10, so a stroke 200 pixels long adds 2000 +
                // 100 + 1 = 2101 to the budget.
                val reach = stroke.brush.widthFactor * stroke.width * width
                val points = stroke.points
                var length = 0.0
                for (k in 1 until points.size) {
                    val dx = (points[k].x - points[k - 1].x) * width
                    val dy = (points[k].y - points[k - 1].y) * height
                    length += sqrt((dy * dy + dx * dx).toDouble())
                }
                budget += (length * reach + reach * reach).toLong() + 1L
            }
            // Coverage is computed only for 1 to 32 candidates, and only when the region is at
            // most four times the budget, which keeps the cost bounded.
            val linesCover = if (candidates.size in 1..32 && region.count { it } <= 4L * budget) {
                kept.lineCoverage(aspect, candidates.map { Mark.Ink(it) }, width, height)
            } else {
                null
            }
            // Every pixel of the region must lie under some candidate line.
            if (linesCover != null && region.indices.none { region[it] && !linesCover.any[it] }) {
                // A stroke counts as inside when at least 99% of its points fall in the region;
                // for example, 198 of 200 points.
                val inside = candidates.filter { stroke ->
                    stroke.points.count { region[cellOf(it)] } >= stroke.points.size * 0.99f
                }
                if (inside.isNotEmpty()) {
                    val cover = kept.lineCoverage(aspect, inside.map { Mark.Ink(it) }, width, height)
                    // If the region is just these lines, they are recoloured instead of being
                    // covered by a new fill.
                    if (cover != null && CutAlign.sameMark(region, cover.mask, cover.any)) {
                        if (inside.size == 1) return FillRaster.RegionResult.Recolor(inside.single().strokeId)
                        return FillRaster.RegionResult.RecolorMany(inside.map { it.strokeId })
                    }
                }
            }
        }
        stage("matching")

        // If the region is exactly the tapped stroke, that stroke is recoloured.
        if (coverage != null && CutAlign.sameMark(region, coverage.mask, coverage.any)) {
            return FillRaster.RegionResult.Recolor(tappedStroke!!.strokeId)
        }
        // A tap on an existing fill that is not hidden is compared with that fill.
        if (target is FillTarget.Fill && !hidden) {
            val previous = styled.firstNotNullOfOrNull { mark ->
                (mark as? Mark.Fill)?.fill?.takeIf { it.fillId == target.fillId }
            }
            val filled = region.count { it }
            stage("count")
            if (previous != null) {
                // The set bits of the coverage are scaled to the raster area. For example, 500
                // cells on a 100x100 grid with a 1000x1000 raster give an expected 50000 pixels,
                // so counts from 25000 to 100000 pass.
                val cells = previous.coverage.sumOf { Integer.bitCount(it.toInt() and 0xff) }
                val expected = cells.toLong() * width * height / (previous.gridWidth.toLong() * previous.gridHeight)
                val count = filled.toLong()
                if (count * 2L >= expected && count <= expected * 2L) {
                    // The shape is compared either natively, with fixed parameters, or in process.
                    val same = if (walls.native) {
                        NativeFlood.INSTANCE.isFill(
                            region, previous.packedMask(), previous.gridWidth, previous.gridHeight,
                            width, height, previous.paintsOver, 2, 0.03f,
                        )
                    } else {
                        CutAlign.isFill(region, previous, width, height)
                    }
                    if (same) {
                        val over = CutAlign.linesOfColour(
                            CutAlign.showingOn(previous, styled), tapped, region, width, height, null,
                        )
                        val overCover = if (over.isEmpty()) {
                            null
                        } else {
                            kept.lineCoverage(aspect, over.map { Mark.Ink(it) }, width, height)
                        }
                        // This marks the region pixels that are not covered by the previous fill
                        // and not under its lines of the tapped colour. With no such patch and no
                        // lines, the fill is recoloured; if all the lines are known strokes, the
                        // fill and its lines are recoloured together.
                        val covered = CutAlign.fillCoverage(previous, width, height).second
                        val uncovered = BooleanArray(region.size) {
                            region[it] && !covered[it] && overCover?.any?.get(it) != true
                        }
                        val hasPatch = CutAlign.hasPatch(uncovered, width, height)
                        if (!hasPatch && over.isEmpty()) return FillRaster.RegionResult.Recolor(previous.fillId)
                        if (!hasPatch && over.all { it.strokeId in strokeIds }) {
                            return FillRaster.RegionResult.RecolorMany(
                                listOf(previous.fillId) + over.map { it.strokeId },
                            )
                        }
                    }
                }
            }
        }
        stage("lines")

        val mask: BooleanArray
        if (mode == 2) {
            // Against a colour background, take in the bordering pixels that show it or blend into it.
            val grown = if (backgroundArgb == null) {
                region
            } else {
                region.copyOf().also { grown ->
                    for (y in 0 until height) {
                        val row = y * width
                        for (x in 0 until width) {
                            val i = row + x
                            if (!region[i] &&
                                (x > 0 && region[i - 1] || x + 1 < width && region[i + 1] ||
                                    y > 0 && region[i - width] || y + 1 < height && region[i + width]) &&
                                (FloodFill.matches(pixels[i], backgroundArgb) ||
                                    FloodFill.isBlend(pixels[i], tapped, backgroundArgb))
                            ) {
                                grown[i] = true
                            }
                        }
                    }
                }
            }
            // Close seams along rows, then along columns.
            mask = CutAlign.closeSeams(grown, pixels, colour, walls.ink?.mask, paintedOver, width, height)
        } else {
            // In mode 1, the mask is extended under the wall edges twice.
            mask = CutAlign.underEdges(CutAlign.underEdges(region, solid, width, height), solid, width, height)
        }
        // The packed form of the mask is what the RegionFill stores.
        val packed = RegionFill.pack(mask)
        // An opaque fill also takes over the same-coloured fills painted just before it.
        if (mode == 2 && colour ushr 24 == 255) {
            for (mark in styled.asReversed()) {
                val cover = (mark as? Mark.Fill)?.fill ?: break
                if (!cover.paintsOver || cover.colorArgb != colour) break
                CutAlign.addCover(packed, cover, width, height)
            }
        }
        stage("store")
        // The new fill carries the fresh id, the author ids, the raster size, the mode, the colour
        // and the packed mask.
        return FillRaster.RegionResult.Created(
            RegionFill(fillId, authorUserId, authorDeviceId, width, height, mode, colour, packed),
        )
    }
}
