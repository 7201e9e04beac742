/*
 * Supplies the per-pixel steps of a paint-bucket fill over ARGB IntArray images and BooleanArray
 * masks, all indexed row-major as y * width + x. owners splits the non-ink pixels into owner
 * regions in stages: it labels 4-connected components, finds cores that survive once dilate has
 * thickened the ink, merges or adds owners, lets recoverOwners hand the leftover ring to the
 * nearest owner, then drops small enclosed owners. regionJoins and visibleRegionVisit test one
 * pixel against a target colour and an owner label, marking it in a visited array or queue.
 * matches, isBlend and blendsFrom judge colour closeness and anti-aliased ramps. closePinholes and
 * towardLineCentres refine a filled mask, the latter measuring distances with spreadThroughInk.
 */
package app.pritanix.feature.canvas

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Paint-bucket flood fill helpers. */
object FloodFill {

    /** Per-pixel owner labels, or null when there was no ink to split the canvas. */
    class Owners(@JvmField val labels: IntArray?)

    /**
     * Takes the 8-bit channel at shift (24 alpha, 16 red, 8 green, 0 blue in ARGB) from both
     * colours and returns their absolute difference, always in 0..255.
     */
    @JvmStatic
    fun channelDelta(colour: Int, other: Int, shift: Int): Int =
        abs((colour shr shift and 0xff) - (other shr shift and 0xff))

    /**
     * Every channel must differ by at most 16, inclusive: 0xFF102030 against 0xFF203040 differs by
     * exactly 16 in red, green and blue and matches, while a 17 in any one channel fails.
     */
    @JvmStatic
    fun matches(colour: Int, other: Int): Boolean =
        channelDelta(colour, other, 24) <= 16 && channelDelta(colour, other, 16) <= 16 &&
            channelDelta(colour, other, 8) <= 16 && channelDelta(colour, other, 0) <= 16

    /** Whether [pixel] lies on the straight ARGB ramp from [from] toward [to]. */
    @JvmStatic
    fun isBlend(pixel: Int, from: Int, to: Int): Boolean {
        var residual = 0f
        var spanSquared = 0f
        var dot = 0f
        // Treats the colours as points in 4-D ARGB space: dot is the projection of pixel − from
        // onto the ramp to − from, and spanSquared is the ramp's squared length.
        for (shift in intArrayOf(24, 16, 8, 0)) {
            val base = from shr shift and 0xff
            val span = ((to shr shift and 0xff) - base).toFloat()
            dot += ((pixel shr shift and 0xff) - base) * span
            spanSquared += span * span
        }
        // 1024 is 32 squared, so the two ends must lie more than 32 units apart; a shorter ramp is
        // too flat to tell a blend from noise and would also make the division below unstable.
        if (spanSquared <= 1024f) return false
        val fraction = dot / spanSquared
        // fraction is the position along the ramp, 0 at from and 1 at to; pixels in the first 4%
        // or at or past to are not counted as blends.
        if (fraction < 0.04f || fraction >= 1f) return false
        // residual is the squared distance from the pixel to its projected point on the ramp.
        for (shift in intArrayOf(24, 16, 8, 0)) {
            val base = from shr shift and 0xff
            val diff = (pixel shr shift and 0xff) - (((to shr shift and 0xff) - base) * fraction + base)
            residual += diff * diff
        }
        // 576 is 24 squared. Example: from opaque black 0xFF000000, to opaque white 0xFFFFFFFF,
        // pixel 0xFF808080 gives dot 97920 and spanSquared 195075, so fraction ≈ 0.502, the ramp
        // point is ≈ 128 per colour channel and residual ≈ 0, hence true.
        return residual <= 576f
    }

    /** Grows [mask] by one 4-connected pixel per step. */
    @JvmStatic
    fun dilate(mask: BooleanArray, width: Int, height: Int, steps: Int): BooleanArray {
        // With steps of zero or below, the loop never runs and the caller gets back the same mask
        // array rather than a copy.
        var current = mask
        repeat(steps) {
            // Neighbours are read from current while writes go to next, so each step grows by
            // exactly one pixel; after n steps every pixel within Manhattan distance n of the mask
            // is set.
            val next = current.copyOf()
            for (y in 0 until height) {
                val row = y * width
                for (x in 0 until width) {
                    val index = row + x
                    if (!current[index] && (
                            x > 0 && current[index - 1] ||
                                x < width - 1 && current[index + 1] ||
                                y > 0 && current[index - width] ||
                                y < height - 1 && current[index + width]
                            )
                    ) {
                        next[index] = true
                    }
                }
            }
            current = next
        }
        return current
    }

    /** Adds to [filled] every small enclosed pocket of at most [maxSize] pixels that touches it. */
    @JvmStatic
    fun closePinholes(
        filled: BooleanArray,
        walls: BooleanArray,
        width: Int,
        height: Int,
        maxSize: Int = 9,
    ): BooleanArray {
        // labels marks pockets already searched, and queue holds at most maxSize + 1 pixels, so a
        // search stops as soon as a pocket proves too large.
        val result = filled.copyOf()
        val labels = IntArray(filled.size)
        val queue = IntArray(maxSize + 1)
        var label = 0
        for (start in filled.indices) {
            // Each unfilled, unwalled pixel not yet reached by an earlier search starts a fresh
            // pocket with a new label.
            if (filled[start] || walls[start] || labels[start] != 0) continue
            label++
            var enclosed = true
            var touchesFill = false
            var count = 0

            // A filled neighbour only records contact and a wall stops the step. A new pixel is
            // claimed unless the pocket already holds more than maxSize pixels. A pixel bearing
            // another label means the pocket joins one whose search was given up, so it is not
            // enclosed either.
            fun visit(index: Int) {
                if (filled[index]) {
                    touchesFill = true
                    return
                }
                if (walls[index]) return
                val existing = labels[index]
                if (existing == 0) {
                    // Once count exceeds maxSize the pocket is too big; the remaining check
                    // rejects it.
                    if (count > maxSize) {
                        enclosed = false
                        return
                    }
                    labels[index] = label
                    queue[count++] = index
                    return
                }
                if (existing != label) enclosed = false
            }

            queue[count++] = start
            labels[start] = label
            var head = 0
            // The search stops on the first sign the pocket is open, leaving its labels in place
            // so later searches that meet them also fail.
            while (head < count && enclosed) {
                val index = queue[head++]
                val x = index % width
                val y = index / width
                // Reaching the image edge in any direction counts as leaking out, so pockets on
                // the border are never closed.
                if (x > 0) visit(index - 1) else enclosed = false
                if (x < width - 1) visit(index + 1) else enclosed = false
                if (y > 0) visit(index - width) else enclosed = false
                if (y < height - 1) visit(index + width) else enclosed = false
                // Contact with the fill also counts diagonally, checking all 8 neighbours (and the
                // pixel itself, which is never filled here).
                if (!touchesFill) {
                    for (dy in -1..1) {
                        for (dx in -1..1) {
                            val nx = x + dx
                            val ny = y + dy
                            if (nx >= 0 && nx < width && ny >= 0 && ny < height && filled[ny * width + nx]) {
                                touchesFill = true
                            }
                        }
                    }
                }
            }
            // Only pockets that stayed enclosed, touch the fill and hold at most maxSize pixels
            // are added. Example: a 2×2 gap walled on all sides next to the fill has count 4 ≤ 9
            // and is filled.
            if (enclosed && touchesFill && count <= maxSize) {
                for (i in 0 until count) result[queue[i]] = true
            }
        }
        return result
    }

    /** Splits the non-ink pixels into owner regions, using [radius] to close small gaps in the ink. */
    @JvmStatic
    fun owners(ink: BooleanArray?, width: Int, height: Int, radius: Int): Owners {
        // A missing ink mask, a mask whose size is not width * height, or one with no ink set all
        // give labels of null.
        if (ink == null) return Owners(null)
        val total = width * height
        if (ink.size != total || ink.none { it }) return Owners(null)
        // A negative radius is treated as 0.
        val growth = if (radius < 0) 0 else radius
        // dilate keeps every set pixel, so grown always contains ink; with growth 0 it is ink
        // itself, so the cores below are the components.
        val grown = if (growth > 0) dilate(ink, width, height, growth) else ink

        // Plain 4-connected components of the non-ink pixels.
        val component = IntArray(total) { -1 }
        // One queue of width * height entries is shared by every search in this method and by
        // recoverOwners.
        val queue = IntArray(total)
        var componentCount = 0
        for (start in 0 until total) {
            // component ends up holding 0 until componentCount − 1 for non-ink pixels and −1 for
            // ink.
            if (ink[start] || component[start] >= 0) continue
            queue[0] = start
            component[start] = componentCount
            var tail = 1
            var head = 0
            while (head < tail) {
                val index = queue[head++]
                val y = index / width
                val x = index - y * width
                if (x > 0) {
                    val next = index - 1
                    if (!ink[next] && component[next] < 0) {
                        component[next] = componentCount
                        queue[tail++] = next
                    }
                }
                if (x + 1 < width) {
                    val next = index + 1
                    if (!ink[next] && component[next] < 0) {
                        component[next] = componentCount
                        queue[tail++] = next
                    }
                }
                if (y > 0) {
                    val next = index - width
                    if (!ink[next] && component[next] < 0) {
                        component[next] = componentCount
                        queue[tail++] = next
                    }
                }
                if (y + 1 < height) {
                    val next = index + width
                    if (!ink[next] && component[next] < 0) {
                        component[next] = componentCount
                        queue[tail++] = next
                    }
                }
            }
            componentCount++
        }

        // Cores: components that survive once the ink has been grown.
        val owner = IntArray(total) { -1 }
        val hasCore = BooleanArray(componentCount)
        var coreCount = 0
        for (start in 0 until total) {
            // A core is a 4-connected run of pixels outside the grown ink. It cannot cross ink, so
            // it lies wholly inside one component, which is recorded for the start pixel.
            if (ink[start] || grown[start] || owner[start] >= 0) continue
            queue[0] = start
            owner[start] = coreCount
            var tail = 1
            var head = 0
            while (head < tail) {
                val index = queue[head++]
                val y = index / width
                val x = index - y * width
                if (x > 0) {
                    val next = index - 1
                    if (!ink[next] && !grown[next] && owner[next] < 0) {
                        owner[next] = coreCount
                        queue[tail++] = next
                    }
                }
                if (x + 1 < width) {
                    val next = index + 1
                    if (!ink[next] && !grown[next] && owner[next] < 0) {
                        owner[next] = coreCount
                        queue[tail++] = next
                    }
                }
                if (y > 0) {
                    val next = index - width
                    if (!ink[next] && !grown[next] && owner[next] < 0) {
                        owner[next] = coreCount
                        queue[tail++] = next
                    }
                }
                if (y + 1 < height) {
                    val next = index + width
                    if (!ink[next] && !grown[next] && owner[next] < 0) {
                        owner[next] = coreCount
                        queue[tail++] = next
                    }
                }
            }
            hasCore[component[start]] = true
            coreCount++
        }

        // Inside a closed component with no wide-open area, the cores are merged back into one.
        if (growth > 0 && coreCount > 1) {
            // grownTwice covers pixels within Manhattan distance 2 × growth of the ink.
            val grownTwice = dilate(grown, width, height, growth)
            val open = BooleanArray(componentCount)
            for (index in 0 until total) {
                if (ink[index]) continue
                val x = index % width
                val y = index / width
                // A component is open when it reaches the image border or holds a core pixel
                // farther than 2 × growth from any ink, that is, a wide area.
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1 || owner[index] >= 0 && !grownTwice[index]) {
                    open[component[index]] = true
                }
            }
            // In each closed component, every core is remapped to the first core found in scan
            // order. coreCount is not reduced, so merged labels simply fall out of use.
            val merged = IntArray(componentCount) { -1 }
            val remap = IntArray(coreCount) { it }
            for (index in 0 until total) {
                val core = owner[index]
                if (core < 0) continue
                val region = component[index]
                if (!open[region]) {
                    if (merged[region] < 0) merged[region] = core
                    remap[core] = merged[region]
                }
            }
            for (index in 0 until total) {
                val core = owner[index]
                if (core >= 0) owner[index] = remap[core]
            }
        }

        // Components without any core get an owner of their own.
        val extra = IntArray(componentCount) { -1 }
        // A component with no core lies entirely inside the grown ink, so it could not survive the
        // growth and gets one fresh label covering all its pixels.
        for (index in 0 until total) {
            if (ink[index]) continue
            val region = component[index]
            if (!hasCore[region]) {
                if (extra[region] < 0) extra[region] = coreCount++
                owner[index] = extra[region]
            }
        }

        // The owner-to-component map has to be taken now, because recoverOwners below uses
        // component as its depth scratch array and overwrites it.
        val ownerComponent = if (growth > 0) IntArray(coreCount) else null
        if (ownerComponent != null) {
            for (index in 0 until total) {
                val label = owner[index]
                if (label >= 0) ownerComponent[label] = component[index]
            }
        }

        // Gives each unowned non-ink pixel, the ring swallowed by the grown ink, to its nearest
        // owner. Every component already has at least one owner, so afterwards every non-ink pixel
        // is owned.
        recoverOwners(total, component, owner, queue, width, height, ink)

        // Drop small owners that sit fully inside a component which also holds a large owner.
        if (ownerComponent != null) {
            // side is the width of a square the grown ink can close over, capped at the image
            // size; the products use Long so they cannot overflow. Example: radius 3 gives side 7
            // and maxArea 49.
            val side = (growth * 2L + 1L).coerceAtMost(max(width, height).toLong()).toInt()
            val maxArea = (side.toLong() * side).coerceAtMost(total.toLong()).toInt()
            val area = IntArray(coreCount)
            for (index in 0 until total) {
                val label = owner[index]
                if (label >= 0) area[label]++
            }
            // From here on: whether the component holds an owner larger than maxArea.
            hasCore.fill(false)
            for (label in 0 until coreCount) {
                if (area[label] > maxArea) hasCore[ownerComponent[label]] = true
            }
            // An owner is small when it covers at most maxArea pixels and shares its component
            // with an owner larger than maxArea.
            val small = BooleanArray(coreCount) { area[it] <= maxArea && hasCore[ownerComponent[it]] }
            // The loop breaks after the first small label, and label is not used inside, so the
            // removal pass runs at most once and handles all small owners together.
            for (label in 0 until coreCount) {
                if (!small[label]) continue
                // component is reused here as a visited mark: −1 means unvisited.
                component.fill(-1, 0, total)
                var removed = false
                // Each search joins 4-connected pixels belonging to any small owner into a single
                // blob.
                for (start in 0 until total) {
                    val startOwner = owner[start]
                    if (startOwner < 0 || !small[startOwner] || component[start] >= 0) continue
                    queue[0] = start
                    component[start] = 0
                    var tail = 1
                    var head = 0
                    while (head < tail) {
                        val index = queue[head++]
                        val y = index / width
                        val x = index - y * width
                        if (x > 0) {
                            val next = index - 1
                            val nextOwner = owner[next]
                            if (nextOwner >= 0 && small[nextOwner] && component[next] < 0) {
                                component[next] = 0
                                queue[tail++] = next
                            }
                        }
                        if (x + 1 < width) {
                            val next = index + 1
                            val nextOwner = owner[next]
                            if (nextOwner >= 0 && small[nextOwner] && component[next] < 0) {
                                component[next] = 0
                                queue[tail++] = next
                            }
                        }
                        if (y > 0) {
                            val next = index - width
                            val nextOwner = owner[next]
                            if (nextOwner >= 0 && small[nextOwner] && component[next] < 0) {
                                component[next] = 0
                                queue[tail++] = next
                            }
                        }
                        if (y + 1 < height) {
                            val next = index + width
                            val nextOwner = owner[next]
                            if (nextOwner >= 0 && small[nextOwner] && component[next] < 0) {
                                component[next] = 0
                                queue[tail++] = next
                            }
                        }
                    }
                    // Finds the blob's bounding box from the pixels left in the queue.
                    var minX = width
                    var minY = height
                    var maxY = 0
                    var maxX = 0
                    for (i in 0 until tail) {
                        val index = queue[i]
                        val y = index / width
                        val x = index - y * width
                        minX = min(minX, x)
                        maxX = max(maxX, x)
                        minY = min(minY, y)
                        maxY = max(maxY, y)
                    }
                    // A blob is cleared only when it has at most maxArea pixels, fits within a
                    // side × side box and does not touch the image border.
                    if (tail <= maxArea && maxX - minX + 1 <= side && maxY - minY + 1 <= side && minX > 0 &&
                        minY > 0 && maxX + 1 < width && maxY + 1 < height
                    ) {
                        for (i in 0 until tail) owner[queue[i]] = -1
                        removed = true
                    }
                }
                // Cleared pixels go back to −1, and a second recoverOwners hands them to the
                // neighbouring owners. Each component keeps its large owner, so no non-ink pixel
                // stays unowned.
                if (removed) recoverOwners(total, component, owner, queue, width, height, ink)
                break
            }
        }
        // Ink pixels carry −1 and every non-ink pixel carries an owner label; labels may have gaps
        // after merging and removal.
        return Owners(owner)
    }

    /**
     * A pixel joins the region when it is unvisited, carries exactly the given owner (or owners is
     * null), and is either ink or close to target by matches. Ink is accepted regardless of
     * colour.
     */
    @JvmStatic
    fun regionJoins(
        visited: BooleanArray,
        owners: IntArray?,
        owner: Int,
        ink: BooleanArray,
        pixels: IntArray,
        target: Int,
        index: Int,
    ): Boolean =
        !visited[index] && (owners == null || owners[index] == owner) && (ink[index] || matches(pixels[index], target))

    /**
     * Hands every unowned non-ink pixel to the nearest owner by breadth-first distance;
     * ties go to the lowest owner. [depth] and [queue] are scratch space of [size] entries.
     */
    @JvmStatic
    fun recoverOwners(
        size: Int,
        depth: IntArray,
        owner: IntArray,
        queue: IntArray,
        width: Int,
        height: Int,
        ink: BooleanArray,
    ) {
        // Seeds the queue with every owned pixel at depth 0; unowned pixels start at −1, meaning
        // unreached.
        var tail = 0
        for (index in 0 until size) {
            depth[index] = if (owner[index] >= 0) 0 else -1
            if (owner[index] >= 0) queue[tail++] = index
        }
        var head = 0
        var level = 0
        // The search works level by level, so all pixels at distance n are handled before any at n
        // + 1; this is what lets the tie rule below see every competing source.
        while (head < tail) {
            var next = tail
            while (head < tail) {
                val index = queue[head++]
                val y = index / width
                val x = index - y * width
                val current = owner[index]
                for (direction in 0 until 4) {
                    val neighbour = when (direction) {
                        0 -> if (x <= 0) continue else index - 1
                        1 -> if (x + 1 >= width) continue else index + 1
                        2 -> if (y <= 0) continue else index - width
                        else -> if (y + 1 >= height) continue else index + width
                    }
                    // Ink pixels are never entered, so ink stays at −1 and owners never spread
                    // across ink.
                    if (!ink[neighbour]) {
                        val neighbourDepth = depth[neighbour]
                        if (neighbourDepth < 0) {
                            depth[neighbour] = level + 1
                            owner[neighbour] = current
                            queue[next++] = neighbour
                        } else if (neighbourDepth == level + 1 && current < owner[neighbour]) {
                            owner[neighbour] = current
                        }
                    }
                }
            }
            tail = next
            level++
        }
    }

    /** Breadth-first distance through [ink], starting from the first [count] entries of [queue]. */
    @JvmStatic
    fun spreadThroughInk(distance: IntArray, queue: IntArray, count: Int, ink: BooleanArray, width: Int, height: Int) {
        // distance 0 means unreached, so every seed must already hold a nonzero distance. Only ink
        // neighbours are entered, and queue needs room for every ink pixel reached after the first
        // count entries.
        var tail = count
        var head = 0
        while (head < tail) {
            val index = queue[head++]
            val next = distance[index] + 1
            val y = index / width
            val x = index - y * width
            if (x > 0) {
                val neighbour = index - 1
                if (ink[neighbour] && distance[neighbour] == 0) {
                    distance[neighbour] = next
                    queue[tail++] = neighbour
                }
            }
            if (x + 1 < width) {
                val neighbour = index + 1
                if (ink[neighbour] && distance[neighbour] == 0) {
                    distance[neighbour] = next
                    queue[tail++] = neighbour
                }
            }
            if (y > 0) {
                val neighbour = index - width
                if (ink[neighbour] && distance[neighbour] == 0) {
                    distance[neighbour] = next
                    queue[tail++] = neighbour
                }
            }
            if (y + 1 < height) {
                val neighbour = index + width
                if (ink[neighbour] && distance[neighbour] == 0) {
                    distance[neighbour] = next
                    queue[tail++] = neighbour
                }
            }
        }
    }

    /** Keeps the ink pixels in [indices] that lie no further from the fill than about the line's middle. */
    @JvmStatic
    fun towardLineCentres(
        filled: BooleanArray,
        ink: BooleanArray,
        width: Int,
        height: Int,
        indices: IntArray,
    ): BooleanArray {
        // Both distance maps are measured through ink only, starting from 1 at the seeds; 0 means
        // not reached.
        val fromFill = IntArray(filled.size)
        val fromOpen = IntArray(filled.size)
        val queue = IntArray(indices.size)
        var fillCount = 0
        for (index in indices) {
            val y = index / width
            val x = index - y * width
            if (x > 0 && filled[index - 1] || x + 1 < width && filled[index + 1] ||
                y > 0 && filled[index - width] || y + 1 < height && filled[index + width]
            ) {
                // Seeds are pixels from indices that have a filled 4-neighbour.
                fromFill[index] = 1
                queue[fillCount++] = index
            }
        }
        spreadThroughInk(fromFill, queue, fillCount, ink, width, height)

        var openCount = 0
        for (index in indices) {
            // Only pixels reached from the fill can seed the second pass. The queue is refilled
            // from its start.
            if (fromFill[index] == 0) continue
            val y = index / width
            val x = index - y * width
            // Open means a neighbour that is neither filled nor ink, which is the far side of the
            // line.
            val touchesOpen =
                x > 0 && !filled[index - 1] && !ink[index - 1] ||
                    x + 1 < width && !filled[index + 1] && !ink[index + 1] ||
                    y > 0 && !filled[index - width] && !ink[index - width] ||
                    y + 1 < height && !filled[index + width] && !ink[index + width]
            if (touchesOpen) {
                fromOpen[index] = 1
                queue[openCount++] = index
            }
        }
        spreadThroughInk(fromOpen, queue, openCount, ink, width, height)

        // With any nonempty image this is 2.
        val slack = 1.coerceIn(0, max(width, height)) * 2
        val result = BooleanArray(filled.size)
        for (index in indices) {
            val distanceFromFill = fromFill[index]
            if (distanceFromFill != 0) {
                val distanceFromOpen = fromOpen[index]
                result[index] = distanceFromOpen == 0 || distanceFromFill <= distanceFromOpen + slack
            }
        }
        return result
    }

    /** Whether the pixel at [index] blends from [colour] toward the pixel opposite a masked neighbour. */
    @JvmStatic
    fun blendsFrom(
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        mask: BooleanArray,
        pixels: IntArray,
        index: Int,
        colour: Int,
        dx: Int,
        dy: Int,
    ): Boolean {
        // The check applies only when the pixel behind, one step against (dx, dy), is inside the
        // image and masked.
        val behindX = x - dx
        val behindY = y - dy
        if (behindX >= 0 && behindX < width && behindY >= 0 && behindY < height && mask[behindY * width + behindX]) {
            // At the image edge the pixel ahead clamps to the pixel itself; isBlend then sees
            // fraction exactly 1 and returns false.
            val aheadX = (x + dx).coerceIn(0, width - 1)
            val aheadY = (y + dy).coerceIn(0, height - 1)
            return isBlend(pixels[index], colour, pixels[aheadY * width + aheadX])
        }
        return false
    }

    @JvmStatic
    fun visibleRegionVisit(
        visited: BooleanArray,
        pixels: IntArray,
        target: Int,
        owners: IntArray?,
        owner: Int,
        queue: IntArray,
        count: Ref.IntRef,
        index: Int,
    ) {
        // Pixels already visited or too far from target are skipped.
        if (visited[index] || !matches(pixels[index], target)) return
        if (owners != null) {
            val label = owners[index]
            // Pixels of another owner are excluded, but unowned pixels (label −1, such as ink) are
            // let through, unlike in regionJoins.
            if (label >= 0 && label != owner) return
        }
        visited[index] = true
        // count is a shared IntRef, so the caller sees the queue length grow by one.
        queue[count.element++] = index
    }
}
