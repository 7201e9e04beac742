/*
 * Paints a carved, gilded picture frame onto one Canvas. The init block first fills a 256-step
 * colour ramp from the given tones, and every later colour is read back through tone(). The run
 * method repeats a motif (beadAndReel, eggAndDart or pearl) along each of the four sides, clipped
 * to one depth band of the profile. The centreGroup and cornerGroup methods build ornaments from
 * plate, volute, leaf, shell and rosette, mapping local coordinates to the canvas through a place
 * function. The dome method caches shaded bitmaps in domes, and many of these methods reuse those
 * bitmaps as shaders.
 */
package app.pritanix.core.drawing

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Paints carved, gilded frame ornament onto [g]. Every colour is taken from a 256-step tone ramp
 * derived from the given [FrameTones].
 */
class Gilding(
    val g: Canvas,
    tones: FrameTones,
    val w: Float,
    val h: Float,
    val f: Float,
    @Suppress("UNUSED_PARAMETER") pigment: Float,
) {
    /**
     * The four side lines start p in from the canvas edges, and run maps profile fractions 0..1
     * onto the remaining depth r. For example, f = 100 gives p = 9 and r = 91.
     */
    val p = 0.09f * f
    val r = f - p

    /**
     * The ramp is filled in init. Index 0 is the darkest shadow and index 255 is the rim
     * highlight. It is only read through tone(), which turns a 0..1 level into an index.
     */
    val ramp = IntArray(256)

    // Dome textures, cached per (top tone, rim tone).
    val domes = HashMap<Pair<Float, Float>, Bitmap>()

    /**
     * This is the shared translucent shadow colour used by cast shadows, tube backings and motif
     * drop shadows. It is assigned at the end of init because tone() reads the ramp, which must be
     * filled first.
     */
    val shadow: Int

    init {
        val arr = tones.arr
        val lum = tones.lum

        // The lift multiplier grows with the square of lightness, from 0.1 at lum 0 to 0.46 at lum
        // 1.
        val lift = lum * 0.36f * lum + 0.1f
        // Deepened base colour, rescaled so that its luminance follows the tone's lightness.
        val saturated = FloatArray(3) { arr[it] * (arr[it] / 255f).pow(0.9f) }
        // The Rec. 709 luma of the deepened colour, on a 0..1 scale. A black input would give 0
        // and make the next division fail, so 1 is used instead.
        var gray = (saturated[0] * 0.2126f + saturated[1] * 0.7152f + saturated[2] * 0.0722f) / 255f
        if (gray == 0f) {
            gray = 1f
        }
        // Dividing by gray normalises the colour to unit luminance, then lum and lift set the
        // actual brightness. For example, pure white with lum 1 gives 255 × 0.46 / 1 ≈ 117 per
        // channel, capped at 255.
        val body = FloatArray(3) { minOf(255f, maxOf(lum, 0.01f) * (saturated[it] * lift) / gray) }

        val neutral = floatArrayOf(255f, 255f, 255f)
        // The ribbon and rim colours are the base colour pulled toward white. At lum 1, ribbon
        // moves 40% of the way toward white and rim moves 88%.
        val ribbon = mix(0.24f * lum + 0.16f, arr, neutral)
        val rim = mix(0.3f * lum + 0.58f, arr, neutral)
        // The level where the dark section ends. It stays at 0.6 until lum exceeds 0.8, then
        // rises, reaching 0.7 at lum 1.
        val ridge = maxOf(0f, (lum - 0.8f) / 0.2f) * 0.1f + 0.6f

        // Shadow -> base -> ribbon -> rim highlight.
        for (step in 0 until 256) {
            // Three linear sections: body to base colour up to ridge (eased by the 0.85 power),
            // base to ribbon up to 0.82, then ribbon to rim. For example, with ridge 0.6, step 153
            // (s = 0.6) is exactly the base colour and step 255 is the rim colour.
            val s = step / 255f
            val srgb = when {
                s < ridge -> mix((s / ridge).pow(0.85f), body, arr)
                s < 0.82f -> mix((s - ridge) / (0.82f - ridge), arr, ribbon)
                else -> mix((s - 0.82f) / 0.18f, ribbon, rim)
            }
            // channel rounds each component and clamps it to 0..255, so overshooting mixes cannot
            // wrap around.
            ramp[step] = Color.rgb(channel(srgb[0]), channel(srgb[1]), channel(srgb[2]))
        }

        shadow = tone(0f, 0.62f)
    }

    /**
     * The sides go clockwise from the inset top-left corner. Their third and fourth arguments step
     * clockwise along the rectangle, the fifth and sixth point toward the centre, and the last is
     * the side's inset length.
     */
    val sides = listOf(
        Side(p, p, 1f, 0f, 0f, 1f, w - 2f * p),
        Side(w - p, p, 0f, 1f, -1f, 0f, h - 2f * p),
        Side(w - p, h - p, -1f, 0f, 0f, -1f, w - 2f * p),
        Side(p, h - p, 0f, -1f, 1f, 0f, h - 2f * p),
    )

    /**
     * The stroke width for veins and grooves. It never goes below half a pixel; f = 100 gives 2.2.
     */
    val lw = maxOf(0.5f, f * 0.022f)

    /**
     * The drop-shadow offset. castShadow and rosette move shadows by 0.55·so right and 0.75·so
     * down.
     */
    val so = f * 0.05f

    /**
     * One sample of a leaf: the point on the stalk, the unit normal there, and the matching point
     * on the leaf's edge.
     */
    class LeafPoint(val spine: P, val n: P, val edge: P)

    /**
     * The level is rounded onto 0..255, and values outside 0..1 clamp. For example, 0.5 gives
     * index 128, and 1.05 (used by rosette) gives 255.
     */
    fun tone(level: Float): Int = ramp[(level * 255f).roundToInt().coerceIn(0, 255)]

    /**
     * Keeps the ramp colour's RGB and replaces its alpha byte. For example, alpha 0.62 becomes 158
     * shifted into the top byte.
     */
    fun tone(level: Float, alpha: Float): Int =
        tone(level) and 0xffffff or ((alpha * 255f).roundToInt().coerceIn(0, 255) shl 24)

    /**
     * Repeats [stroke] along every side of the frame between the profile fractions [from] and [upTo],
     * clipped to that band. The stroke gets the side, the position along it, the band's mid depth,
     * the band's depth and the cell length.
     */
    fun run(from: Float, upTo: Float, step: Float, stroke: (Side, Float, Float, Float, Float) -> Unit) {
        // span is the band's depth in pixels and meanEdge is the depth of its middle line, both
        // measured from the side line.
        val span = (upTo - from) * r
        val meanEdge = (from + upTo) / 2f * r
        for (encloseSide in sides) {
            // The band's middle line is shortened by meanEdge at each end to meet the neighbouring
            // sides. The count is rounded and at least one, so a whole number of cells tiles it
            // exactly. For example, len 800, meanEdge 50 and step 30 give 700 / 23 ≈ 30.43 per
            // cell.
            val innerLength = encloseSide.len - 2f * meanEdge
            val count = maxOf(1, (innerLength / step).roundToInt())
            val cell = innerLength / count
            // Each side gets its own clip, and it is undone before the next side so the clips do
            // not intersect.
            val checkpoint = g.save()
            val inner = from * r
            val outer = upTo * r
            // A trapezoid whose inner edge runs from inner to len − inner and whose outer edge is
            // inset by outer at each end. This trims the ends into corner mitres.
            g.clipPath(poly(listOf(
                encloseSide.at(inner, inner),
                encloseSide.at(encloseSide.len - inner, inner),
                encloseSide.at(encloseSide.len - outer, outer),
                encloseSide.at(outer, outer),
            )))
            // The extra cell at each end (i = −1 and i = count) fills the mitred corners. The clip
            // cuts those motifs in half.
            for (i in -1..count) {
                stroke(encloseSide, (i + 0.5f) * cell + meanEdge, meanEdge, span, cell)
            }
            g.restoreToCount(checkpoint)
        }
    }

    fun beadAndReel(side: Side, at: Float, mid: Float, depth: Float, cell: Float) {
        val centre = side.at(at, mid)
        // The drop shadow is shifted down and right by a fifth of the band depth. rx lies along
        // the side direction and ry across it.
        val drop = depth * 0.2f
        val rx = depth * 0.85f
        val ry = depth * 0.42f
        g.drawPath(ellipse(P(centre.x + drop * 0.7f, centre.y + drop), side.dx, side.dy, rx, ry), fill(shadow))
        // The shader replaces the opaque black paint colour with the dome texture.
        g.drawPath(ellipse(centre, side.dx, side.dy, rx, ry), fill(Color.BLACK).also {
            it.shader = dome(centre, rx, 1f, 0.22f)
        })
        for (sign in intArrayOf(-1, 1)) {
            for (spacing in floatArrayOf(0.62f, 0.86f)) {
                val s = sign.toFloat()
                // Two reels on each side of the bead, pushed out by 0.2·depth plus 62% or 86% of
                // half a cell. For example, with cell 30 and depth 20, they sit at ±13.3 and
                // ±16.9.
                val reel = side.at(s * depth * 0.2f + (s * cell * spacing * 0.5f + at), mid)
                val reelX = depth * 0.12f
                val reelY = depth * 0.4f
                g.drawPath(
                    ellipse(P(drop * 0.5f + reel.x, reel.y + drop * 0.7f), side.dx, side.dy, reelX, reelY),
                    fill(shadow),
                )
                g.drawPath(ellipse(reel, side.dx, side.dy, reelX, reelY), fill(Color.BLACK).also {
                    // The reel's dome uses its long semi-axis as the radius, so the texture spans
                    // the whole reel.
                    it.shader = dome(reel, reelY, 0.95f, 0.25f)
                })
            }
        }
    }

    fun eggAndDart(side: Side, at: Float, mid: Float, depth: Float, cell: Float) {
        val upper = side.at(at, 0.04f * depth + mid)
        val lower = side.at(at, depth * 0.08f + mid)
        val nx = side.nx
        val ny = side.ny
        // Both egg ellipses lie with their long axis along the side's normal, across the band. The
        // outer shell is a dark translucent fill with a lit outline.
        val rim = ellipse(upper, nx, ny, depth * 0.5f, depth * 0.4f)
        g.drawPath(rim, fill(tone(0.08f, 0.85f)))
        g.drawPath(rim, line(tone(lit(nx, ny, -0.5f, 1f)), 0.07f * depth))
        g.drawPath(ellipse(lower, nx, ny, 0.36f * depth, 0.27f * depth), fill(Color.BLACK).also {
            it.shader = dome(lower, 0.38f * depth, 1f, 0.2f)
        })
        // The dart sits halfway between this egg and the next one.
        val bowl = cell / 2f + at
        val shallow = side.at(bowl, mid - depth * 0.42f)
        val deep = side.at(bowl, 0.45f * depth + mid)
        for (i in intArrayOf(-1, 1)) {
            val s = i.toFloat()
            // Each half of the dart is a triangle from the shallow tip through a sideways bulge to
            // the deep tip. It is lit by its own facing direction, so one half is lighter than the
            // other.
            val bulge = side.at(s * depth * 0.09f + bowl, mid - depth * 0.2f)
            g.drawPath(
                poly(listOf(shallow, bulge, deep)),
                fill(tone(lit(side.dx * s, side.dy * s, 0.7f, 1f))),
            )
        }
    }

    fun pearl(side: Side, at: Float, mid: Float, depth: Float, @Suppress("UNUSED_PARAMETER") cell: Float) {
        val centre = side.at(at, mid)
        // The shadow circle is a little larger (0.48 against 0.47) and shifted down and right, so
        // a dark crescent shows under the pearl.
        g.drawCircle(0.12f * depth + centre.x, 0.16f * depth + centre.y, 0.48f * depth, fill(shadow))
        val radius = depth * 0.47f
        g.drawCircle(centre.x, centre.y, radius, fill(Color.BLACK).also {
            it.shader = dome(centre, radius, 1f, 0.22f)
        })
    }

    /** A soft shadow strip cast by the frame onto the picture along one edge. */
    fun pictureShadowStrip(reach: Float, alpha: Float, fade: Float, start: Float, direction: Float, horizontal: Boolean) {
        // Opacity at distance d is alpha × (1 − d/reach) × (1 − d/fade), sampled at nine stops
        // over the shorter of the two lengths, so the last stop is always clear. For example, with
        // alpha 0.5, reach 20 and fade 10, the stop at d = 5 has opacity 0.1875.
        val length = minOf(fade, reach)
        val colors = IntArray(9) {
            val d = it * length / 8f
            Color.argb(((1f - d / reach) * ((1f - d / fade) * alpha) * 255f).roundToInt(), 0, 0, 0)
        }
        val stops = FloatArray(9) { it / 8f }
        // direction is a sign, so the strip can extend either way from start. The rectangles below
        // take their min and max, so they stay valid either way.
        val end = direction * length + start
        val paint = fill(Color.BLACK)
        if (horizontal) {
            paint.shader = LinearGradient(0f, start, 0f, end, colors, stops, Shader.TileMode.CLAMP)
            // A horizontal strip fades vertically and spans only between the frame widths f and w
            // − f.
            g.drawRect(f, minOf(start, end), w - f, maxOf(start, end), paint)
            return
        }
        paint.shader = LinearGradient(start, 0f, end, 0f, colors, stops, Shader.TileMode.CLAMP)
        g.drawRect(minOf(start, end), f, maxOf(start, end), h - f, paint)
    }

    fun centreGroup(stretch: Float, place: (Float, Float) -> P) {
        // The right half of the cartouche outline in local coordinates. sampleBez skips each
        // curve's first point, so joints appear only once. stretch widens only the outer curve.
        val outline = listOf(P(0f, 0.03f * f)) +
            sampleBez(4, listOf(
                P(0f, 0.03f * f), P(f * 0.3f, 0.04f * f),
                P(0.6f * f, 0.05f * f), P(0.78f * f * stretch, 0.05f * f),
            )) +
            sampleBez(10, listOf(
                P(0.78f * f * stretch, 0.05f * f), P(1.04f * f * stretch, 0.06f * f),
                P(1.04f * f * stretch, 0.42f * f), P(0.8f * f * stretch, 0.44f * f),
            )) +
            sampleBez(8, listOf(
                P(0.8f * f * stretch, 0.44f * f), P(f * 0.5f, 0.46f * f),
                P(f * 0.3f, 0.6f * f), P(0f, 0.64f * f),
            ))
        // The mirror flips x, so the plate becomes symmetric about the local y axis.
        plate(place, outline) { P(-it.x, it.y) }
        for (sign in floatArrayOf(1f, -1f)) {
            // The sign flips local x, so the volute and leaf are drawn once on each side.
            val mirrored: (Float, Float) -> P = { x, y -> place(x * sign, y) }
            val stem = listOf(
                P(0.55f * f * stretch, 0.44f * f), P(0.85f * f * stretch, f * 0.3f),
                P(1.05f * f * stretch, f * 0.5f), P(1.36f * f * stretch, f * 0.34f),
            )
            val end = bez(0.97f, stem)
            val before = bez(0.93f, stem)
            // The volute starts near the stem's end and is aimed along the tangent estimated
            // between t = 0.93 and t = 0.97.
            volute(mirrored, end, norm(end.x - before.x, end.y - before.y), 0.105f * f, 0.12f * f, 0.055f * f)
            leaf(mirrored, stem, 0.2f * f, 3)
        }
        leaf(place, listOf(P(0f, f * 0.62f), P(0f, 0.74f * f), P(0f, 0.86f * f), P(0f, 0.99f * f)), 0.19f * f, 2)
        // Each call paints over the earlier ones. The angle points toward local −y (cos 0, sin
        // −1), and the rosette comes last so it covers the shell's hinge.
        shell(place, P(0f, f * 0.62f), -1.5707964f, f * 0.58f, 1.3194689f, 9)
        rosette(place, P(0f, f * 0.62f), f * 0.11f)
    }

    fun cornerGroup(stretch: Float, flourish: Boolean, place: (Float, Float) -> P) {
        // Below f = 24 the corner gets no plate. Below 19 the shell has 5 lobes and no rosette.
        if (f >= 24f) {
            val outline = listOf(P(0.02f * f, 0.02f * f)) +
                sampleBez(4, listOf(
                    P(0.02f * f, 0.02f * f), P(0.4f * f, 0.03f * f),
                    P(0.8f * f, 0.05f * f), P(1.02f * f * stretch, 0.05f * f),
                )) +
                sampleBez(10, listOf(
                    P(1.02f * f * stretch, 0.05f * f), P(f * 1.3f * stretch, f * 0.06f),
                    P(f * 1.3f * stretch, 0.42f * f), P(1.06f * f * stretch, f * 0.44f),
                )) +
                sampleBez(8, listOf(
                    P(1.06f * f * stretch, f * 0.44f), P(0.9f * f, 0.46f * f),
                    P(f * 0.86f, f * 0.62f), P(0.76f * f, 0.76f * f),
                ))
            // This mirror swaps x and y, which reflects the outline across the corner diagonal.
            plate(place, outline) { P(it.y, it.x) }
        }
        if (flourish) {
            for (i in 0 until 2) {
                // The second pass swaps coordinates, placing the same volute and leaf on the other
                // arm of the corner.
                val turned: (Float, Float) -> P = { x, y -> if (i == 0) place(x, y) else place(y, x) }
                val stem = listOf(
                    P(0.78f * f * stretch, f * 0.44f), P(1.1f * f * stretch, 0.3f * f),
                    P(f * 1.3f * stretch, 0.5f * f), P(1.62f * f * stretch, 0.34f * f),
                )
                val end = bez(0.97f, stem)
                val before = bez(0.93f, stem)
                volute(turned, end, norm(end.x - before.x, end.y - before.y), 0.115f * f, 0.13f * f, f * 0.06f)
                leaf(turned, stem, 0.21f * f, 3)
            }
            leaf(
                place,
                listOf(P(0.6f * f, 0.6f * f), P(0.74f * f, 0.74f * f), P(0.86f * f, 0.86f * f), P(f, f)),
                0.2f * f,
                2,
            )
        }
        // The shell sits on the diagonal and opens toward the corner point at the local origin,
        // because its angle has cos and sin both near −0.707.
        shell(place, P(0.62f * f, 0.62f * f), -2.3561945f, f * 0.72f, 0.9424779f, if (f >= 19f) 7 else 5)
        if (f >= 19f) {
            rosette(place, P(0.62f * f, 0.62f * f), f * 0.12f)
        }
    }

    fun castShadow(outline: List<P>) {
        val save = g.save()
        // The translation is undone by restoreToCount, so it only shifts this one polygon.
        g.translate(0.55f * so, so * 0.75f)
        g.drawPath(poly(outline), fill(shadow))
        g.restoreToCount(save)
    }

    /** A lit hemisphere of the given radius centred on [centre], shaded from [top] to [rim]. */
    fun dome(centre: P, radius: Float, top: Float, rim: Float): BitmapShader {
        // The cache key holds only the two tones. Position and size are applied afterwards through
        // the shader matrix, so every dome with the same tones reuses one 256×256 texture.
        val bitmap = domes.getOrPut(Pair(top, rim)) {
            val face = tone(top)
            val mid = tone((top + rim) * 0.55f)
            val edge = tone(rim)
            val pixels = IntArray(65536)
            for (row in 0 until 256) {
                for (col in 0 until 256) {
                    // u and v cover ±1.25 so the texture spans 2.5 radii, matching the scale
                    // below. The offsets move the zero point up and to the left of the centre.
                    val u = ((col + 0.5) / 256.0 * 2.0 - 1.0) * 1.25 + 0.27000001072883606
                    val v = ((row + 0.5) / 256.0 * 2.0 - 1.0) * 1.25 + 0.36000000536441806
                    val b = 0.36000000536441806 * v + 0.27000001072883606 * u
                    // depth is 0 where the shifted (u, v) is zero, so that is the brightest spot.
                    // It grows outward, with the mid tone reached at 0.35 and the edge tone from 1
                    // onward.
                    val depth = ((b - sqrt(b * b - (v * v + u * u) * -1.1199999903440472)) / -1.1199999903440472).toFloat()
                    pixels[row * 256 + col] = when {
                        depth <= 0f -> face
                        depth < 0.35f -> blend(depth / 0.35f, face, mid)
                        depth < 1f -> blend((depth - 0.35f) / 0.65f, mid, edge)
                        else -> edge
                    }
                }
            }
            // Every pixel comes from Color.rgb or blend, so the texture is fully opaque.
            Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888)
        }
        // CLAMP repeats the outermost edge-tone pixels beyond the texture, so shapes larger than
        // the texture still get the edge colour.
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = Matrix()
        // This maps 256 texels onto 2.5·radius and centres the texture on centre. For example,
        // radius 10 spans centre ± 12.5.
        val scale = 2.5f * radius / 256f
        matrix.setScale(scale, scale)
        val half = 1.25f * radius
        matrix.postTranslate(centre.x - half, centre.y - half)
        shader.setLocalMatrix(matrix)
        return shader
    }

    /** A carved line: a pale ridge beside a dark cut. */
    fun groove(points: List<P>, width: Float, alpha: Float) {
        // The pale ridge is drawn 0.27·width right and 0.36·width below the cut. The dark cut is
        // drawn over it, so only a lit lip shows. points must not be empty.
        val dx = -0.6f * width * 0.45f
        val dy = -0.8f * width * 0.45f
        val ridge = Path()
        ridge.moveTo(points[0].x - dx, points[0].y - dy)
        for (i in 1 until points.size) {
            ridge.lineTo(points[i].x - dx, points[i].y - dy)
        }
        val light = line(tone(0.95f, 0.75f * alpha), 0.6f * width)
        light.strokeCap = Paint.Cap.ROUND
        light.strokeJoin = Paint.Join.ROUND
        g.drawPath(ridge, light)
        val cut = Path()
        cut.moveTo(points[0].x, points[0].y)
        for (i in 1 until points.size) {
            cut.lineTo(points[i].x, points[i].y)
        }
        val dark = line(tone(0.08f, alpha * 0.85f), width)
        dark.strokeCap = Paint.Cap.ROUND
        dark.strokeJoin = Paint.Join.ROUND
        g.drawPath(cut, dark)
    }

    /** An acanthus-style leaf along the cubic [stalk], with [veins] lobes on each side. */
    fun leaf(bezier: (Float, Float) -> P, stalk: List<P>, maxW: Float, veins: Int) {
        // The vein lobes share the stalk from t = 0.1 to 0.9. For example, with 3 veins each lobe
        // covers about 0.267 of it.
        val tip = 0.79999995f / veins
        val halves = HashMap<Int, List<List<LeafPoint>>>()
        for (side in intArrayOf(1, -1)) {
            val ribs = ArrayList<List<LeafPoint>>()
            // The base rib covers t = 0..0.1 at half the envelope width and has no forward swell.
            ribs.add((0..10).map {
                val along = it * 0.1f / 10f
                leafPt(stalk, bezier, along, leafEnvelope(along) * maxW * 0.5f, side.toFloat(), 0f)
            })
            for (v in 0 until veins) {
                ribs.add((0..10).map { step ->
                    val part = step / 10f
                    // Within each lobe the width rises from 45% to 100% of the envelope. A
                    // sawtooth notch trims up to 13%, and the edge point is pushed forward along
                    // the stalk by up to 35% of the width, which gives the serrated tips.
                    val along = (v + part) * tip + 0.1f
                    val fan = 2f * part % 1f
                    val half = (1f - (if (part < 1f) 0.13f * fan * fan else 0f)) *
                        (((1f - (1f - part).pow(2f)) * 0.55f + 0.45f) * (leafEnvelope(along) * maxW))
                    leafPt(stalk, bezier, along, half, side.toFloat(), half * 0.35f * part.pow(3f))
                })
            }
            ribs.add((0..10).map { step ->
                val k = step.toFloat()
                // The tip rib covers t = 0.9..1.0, and its width shrinks with a square root to
                // zero at the tip.
                val along = 0.100000024f * k / 10f + 0.9f
                leafPt(
                    stalk, bezier, along,
                    leafEnvelope(along) * maxW * 0.5f * sqrt(1f - k / 10f),
                    side.toFloat(), 0f,
                )
            })
            halves[side] = ribs
        }
        fun edge(side: Int) = halves.getValue(side).flatMap { it }.map { it.edge }
        // The outline goes up one side from base to tip and back down the other, making one closed
        // polygon for the shadow, the body fill and the final outline.
        val outline = buildList {
            addAll(edge(1))
            addAll(edge(-1).reversed())
        }
        castShadow(outline)
        g.drawPath(poly(outline), fill(tone(0.5f)))

        for (side in intArrayOf(1, -1)) {
            val ribs = halves.getValue(side)
            for ((index, rib) in ribs.withIndex()) {
                // Each rib's strip is closed with the next rib's first point, so adjacent strips
                // leave no gap.
                val next = ribs.getOrNull(index + 1)?.first()
                val blade = rib.map { it.edge } + listOfNotNull(next?.edge)
                val ribline = rib.map { it.spine } + listOfNotNull(next?.spine)
                val at = rib[rib.size / 2]
                val tipAt = rib[rib.size - 2]
                // The normal is flipped by side so each half faces outward. The three light angles
                // give a front, middle and back tone along the gradient from the spine to the
                // rib's edge.
                val nx = at.n.x * side
                val ny = at.n.y * side
                val path = poly(ribline + blade.reversed())
                val front = lit(nx, ny, 0.3f, 1f)
                val toward = lit(nx, ny, 0.8f, 1f)
                val back = lit(nx, ny, 1.15f, 1f) * 0.75f
                g.drawPath(path, fill(Color.BLACK).also {
                    it.shader = LinearGradient(
                        at.spine.x, at.spine.y, tipAt.edge.x, tipAt.edge.y,
                        intArrayOf(tone(front), tone(toward), tone(back)),
                        floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP,
                    )
                })
            }
        }
        val vein = lw
        // Side veins are drawn only on leaves wider than 5 px and skip the base and tip ribs. Each
        // runs from near the spine at the rib's start toward the edge at its end.
        if (maxW > 5f) {
            for (side in intArrayOf(1, -1)) {
                val ribs = halves.getValue(side)
                for (index in 1 until ribs.size - 1) {
                    val from = ribs[index][1]
                    val to = ribs[index][ribs[index].size - 2]
                    groove(
                        listOf(
                            P(from.edge.x * 0.3f + from.spine.x * 0.7f, from.edge.y * 0.3f + from.spine.y * 0.7f),
                            P(to.edge.x * 0.65f + to.spine.x * 0.35f, to.edge.y * 0.65f + to.spine.y * 0.35f),
                        ),
                        vein * 0.7f,
                        0.45f,
                    )
                }
            }
        }
        // The midrib groove follows 17 samples of the stalk, from t = 0.03 to 0.83.
        groove((0..16).map { leafOn(stalk, bezier, it * 0.8f / 16f + 0.03f) }, vein, 0.7f)
        g.drawPath(poly(outline), line(tone(0.1f, 0.4f), 0.5f))
    }

    private fun leafEnvelope(t: Float): Float =
        if (t < 0.3f) {
            sin(t / 0.3f * PI.toFloat() / 2f) * 0.45f + 0.55f
        } else {
            maxOf(0f, cos((t - 0.3f) / 0.7f * PI.toFloat() / 2f)).pow(0.6f)
        }

    private fun leafOn(stalk: List<P>, bezier: (Float, Float) -> P, at: Float): P {
        // The cubic is evaluated in local coordinates and then mapped through the placement
        // function, so leaves follow the mirrored or swapped frames.
        val point = bez(at, stalk)
        return bezier(point.x, point.y)
    }

    private fun leafPt(stalk: List<P>, bezier: (Float, Float) -> P, at: Float, half: Float, side: Float, swell: Float): LeafPoint {
        // A central difference of ±0.01, clamped to 0..1, after placement. The tangent and normal
        // are therefore in canvas space, and direction points from base toward tip.
        val ahead = leafOn(stalk, bezier, maxOf(0f, at - 0.01f))
        val behind = leafOn(stalk, bezier, minOf(1f, 0.01f + at))
        val direction = norm(behind.x - ahead.x, behind.y - ahead.y)
        val spine = leafOn(stalk, bezier, at)
        return LeafPoint(
            spine = spine,
            n = P(-direction.y, direction.x),
            edge = P(
                direction.x * swell + (-direction.y * half * side + spine.x),
                direction.y * swell + (direction.x * half * side + spine.y),
            ),
        )
    }

    /** A mirrored, cross-hatched cartouche plate outlined with a tube. */
    fun plate(place: (Float, Float) -> P, outline: List<P>, mirror: (P) -> P) {
        // Appending the mirrored outline in reverse order closes the shape symmetrically without a
        // jump at the join.
        val closed = outline + outline.reversed().map(mirror)
        val placed = closed.map { place(it.x, it.y) }
        castShadow(placed)
        g.drawPath(poly(placed), fill(tone(0.52f)))
        // Below f = 26 the plate gets no hatching. Lines are spaced at least 1.4 px apart; f = 100
        // gives 5.
        if (f >= 26f) {
            val save = g.save()
            g.clipPath(poly(placed))
            val minX = placed.minOf { it.x }
            val maxX = placed.maxOf { it.x }
            val minY = placed.minOf { it.y }
            val maxY = placed.maxOf { it.y }
            val spacing = maxOf(1.4f, 0.05f * f)
            val tall = maxY - minY
            val reach = maxX - minX + tall
            val hatch = Path()
            // The offset runs over the bounding box's width plus its height, so the two families
            // of opposing diagonals cover every corner of the box. The clip trims them to the
            // plate.
            var offset = -reach
            while (offset <= reach) {
                val left = minX + offset
                hatch.moveTo(left, minY)
                hatch.lineTo(left + tall, maxY)
                val right = maxX - offset
                hatch.moveTo(right, minY)
                hatch.lineTo(right - tall, maxY)
                offset += spacing
            }
            g.drawPath(hatch, line(tone(0.18f, 0.55f), maxOf(0.4f, 0.012f * f)))
            g.restoreToCount(save)
        }
        // The first point is appended to close the moulding, and the widths list is built one
        // longer to match.
        tube(placed + placed[0], List(placed.size + 1) { 0.065f * f })
    }

    fun rosette(place: (Float, Float) -> P, centre: P, radius: Float) {
        val placed = place(centre.x, centre.y)
        val x = placed.x
        val y = placed.y
        g.drawCircle(so * 0.55f + x, so * 0.75f + y, 1.02f * radius, fill(shadow))
        for (i in 0 until 8) {
            // Eight petals at 45° steps, turned 22.5°, centred 0.55·radius out, with their long
            // axes pointing outward.
            val angle = i * PI.toFloat() / 4f + 0.3926991f
            val petal = P(cos(angle) * radius * 0.55f + x, sin(angle) * radius * 0.55f + y)
            val rx = 0.46f * radius
            val path = ellipse(petal, cos(angle), sin(angle), rx, 0.27f * radius)
            g.drawPath(path, fill(Color.BLACK).also { it.shader = dome(petal, rx, 0.95f, 0.22f) })
            g.drawPath(path, line(tone(0.08f, 0.5f), 0.5f))
        }
        val heart = radius * 0.36f
        // A top level of 1.05 clamps to the brightest ramp entry.
        g.drawCircle(x, y, heart, fill(Color.BLACK).also { it.shader = dome(placed, heart, 1.05f, 0.2f) })
        g.drawCircle(x, y, heart, line(tone(0.08f, 0.6f), 0.5f))
    }

    private fun shellRp(centre: Float, spread: Float, radius: Float, place: (Float, Float) -> P, origin: P, at: Float, scale: Float): P {
        // The distance falls with the square of the angle from centre. At ±spread it is half the
        // full radius: for example, radius 10 at scale 1 gives 10 on the axis and 5 at the edge.
        val off = abs(at - centre) / spread
        val curl = (1f - 0.5f * off * off) * radius * scale
        return place(cos(at) * curl + origin.x, sin(at) * curl + origin.y)
    }

    /** A fluted scallop shell fanning [spread] radians either side of [angle]. */
    fun shell(place: (Float, Float) -> P, origin: P, angle: Float, radius: Float, spread: Float, lobes: Int) {
        val anchor = place(origin.x, origin.y)
        // There are lobes + 1 boundary angles, spaced evenly from angle − spread to angle +
        // spread.
        val lines = (0..lobes).map { 2f * spread * it / lobes + (angle - spread) }
        val shape = arrayListOf(anchor)
        for (lobe in 0 until lobes) {
            for (step in 0 until 7) {
                val along = step / 6f
                // The scale swells from 0.94 to 1.02 in mid-lobe, which scallops the silhouette.
                shape.add(shellRp(
                    angle, spread, radius, place, origin,
                    (lines[lobe + 1] - lines[lobe]) * along + lines[lobe],
                    sin(along * PI.toFloat()) * 0.08f + 0.94f,
                ))
            }
        }
        castShadow(shape)
        g.drawPath(poly(shape), fill(tone(0.4f)))
        for (lobe in 0 until lobes) {
            val mid = (lines[lobe + 1] + lines[lobe]) / 2f
            // Each lobe is split in two. The phase offset makes the first half's sine rise 0→1 and
            // the second fall 1→0, so the two halves together retrace the lobe's scallop.
            for ((mirror, bounds) in listOf(floatArrayOf(lines[lobe], mid), floatArrayOf(mid, lines[lobe + 1])).withIndex()) {
                val path = arrayListOf(anchor)
                for (i in 0 until 5) {
                    val t = i / 4f
                    var phase = t / 2f
                    if (mirror != 0) {
                        phase += 0.5f
                    }
                    path.add(shellRp(
                        angle, spread, radius, place, origin,
                        (bounds[1] - bounds[0]) * t + bounds[0],
                        sin(phase * PI.toFloat()) * 0.08f + 0.94f,
                    ))
                }
                val inner = shellRp(angle, spread, radius, place, origin, mid, 0.7f)
                val outer = shellRp(angle, spread, radius, place, origin, bounds[if (mirror == 0) 0 else 1], 0.7f)
                // The facing direction points from the lobe's middle toward this half's outer
                // boundary. The two halves face opposite ways and get different brightness.
                val sheen = norm(outer.x - inner.x, outer.y - inner.y)
                val glance = shellRp(angle, spread, radius, place, origin, mid, 1f)
                val focus = lit(sheen.x, sheen.y, 0.62f, 1f)
                g.drawPath(poly(path), fill(Color.BLACK).also {
                    it.shader = LinearGradient(
                        anchor.x, anchor.y, glance.x, glance.y,
                        intArrayOf(tone(0.55f * focus), tone(0.92f * focus), tone(focus)),
                        floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP,
                    )
                })
            }
        }
        val vein = lw
        // The grooves lie only on interior boundaries, from 22% to 90% of the reach.
        for (lobe in 1 until lobes) {
            groove(
                listOf(
                    shellRp(angle, spread, radius, place, origin, lines[lobe], 0.22f),
                    shellRp(angle, spread, radius, place, origin, lines[lobe], 0.9f),
                ),
                vein,
                1f,
            )
        }
        val rim = ArrayList<P>()
        for (lobe in 0 until lobes) {
            for (step in 0 until 7) {
                val along = step / 6f
                rim.add(shellRp(
                    angle, spread, radius, place, origin,
                    (lines[lobe + 1] - lines[lobe]) * along + lines[lobe],
                    sin(along * PI.toFloat()) * 0.08f + 0.9f,
                ))
            }
        }
        // The rim tube runs just inside the silhouette (scale 0.9 to 0.98) at 1.6 times the vein
        // width.
        tube(rim, rim.map { 1.6f * vein })
        g.drawPath(poly(shape), line(tone(0.1f, 0.45f), 0.5f))
    }

    /** A rounded moulding along [points]: a cast shadow, the body, then narrowing highlights. */
    fun tube(points: List<P>, widths: List<Float>) {
        // The layers are drawn in order: a widened shadow shifted down and right, the body, then
        // three ever-narrower and brighter highlights shifted up and left. Each offset is a
        // fraction of the local width.
        val layers = listOf(
            Triple(floatArrayOf(0.3f, 0.4f), 1.05f, shadow),
            Triple(floatArrayOf(0f, 0f), 1f, tone(0.3f)),
            Triple(floatArrayOf(-0.13f, -0.17f), 0.66f, tone(0.58f)),
            Triple(floatArrayOf(-0.22f, -0.3f), 0.34f, tone(0.86f)),
            Triple(floatArrayOf(-0.27f, -0.36f), 0.12f, tone(1f)),
        )
        val paint = line(0, 1f)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        for ((offset, scale, color) in layers) {
            paint.color = color
            for (i in 1 until points.size) {
                // Each segment uses the average width of its two ends. widths needs at least as
                // many entries as points.
                val width = (widths[i] + widths[i - 1]) / 2f
                paint.strokeWidth = width * scale
                // Segments are drawn one at a time with round caps and joins, so the joints blend.
                // The shared paint is changed before each draw.
                g.drawLine(
                    points[i - 1].x + offset[0] * width,
                    offset[1] * width + points[i - 1].y,
                    offset[0] * width + points[i].x,
                    offset[1] * width + points[i].y,
                    paint,
                )
            }
        }
    }

    /** A scroll curling in from [end] (heading along [toward]) and tapering from [startW] to [endW]. */
    fun volute(place: (Float, Float) -> P, end: P, toward: P, radius: Float, startW: Float, endW: Float) {
        // The curl centre is one radius from end, at right angles to toward. start is the angle
        // from that centre back to end.
        val cx = -toward.y * -1f * radius + end.x
        val cy = toward.x * -1f * radius + end.y
        val start = atan2(end.y - cy, end.x - cx)
        var turn = -1f
        if (cos(start) * toward.y + -sin(start) * toward.x > 0f) {
            turn = 1f
        }
        val steps = maxOf(12, 35f.roundToInt())
        val path = ArrayList<P>()
        val widths = ArrayList<Float>()
        for (i in 0..steps) {
            val t = i.toFloat() / steps
            val reach = (1f - 0.62f * t) * radius
            // The scroll sweeps 1.25 turns while its reach shrinks to 38% of the radius. Its width
            // runs linearly from startW to endW.
            val angle = turn * t * 1.25f * PI.toFloat() * 2f + start
            path.add(place(cos(angle) * reach + cx, sin(angle) * reach + cy))
            widths.add((endW - startW) * t + startW)
        }
        tube(path, widths)
        // A domed eye sits at the innermost point, sized to 75% of the final width.
        val eye = path[steps]
        val eyeRadius = widths[steps] * 0.75f
        g.drawCircle(eye.x, eye.y, eyeRadius, fill(Color.BLACK).also {
            it.shader = dome(eye, eyeRadius, 1f, 0.25f)
        })
    }

    companion object {
        /**
         * Twelve profile bands, each starting where the previous one ends, together covering
         * fractions 0 to 1.
         */
        val BANDS = listOf(
            ProfileBand(0f, 0.035f, FrameMuseumD.rounded(0.8f)),
            ProfileBand(0.035f, 0.125f, FrameMuseumD.rounded(0.85f)),
            ProfileBand(0.125f, 0.15f, FrameMuseumD.flat(0.12f)),
            ProfileBand(0.15f, 0.47f, FrameMuseumD.rounded(0.72f)),
            ProfileBand(0.47f, 0.49f, FrameMuseumD.flat(1.2f), 0.3f),
            ProfileBand(0.49f, 0.515f, FrameMuseumD.flat(0.05f)),
            ProfileBand(0.515f, 0.72f, FrameMuseumD.frieze, 0.35f, FrameMuseumD.friezeShade),
            ProfileBand(0.72f, 0.745f, FrameMuseumD.flat(0f)),
            ProfileBand(0.745f, 0.89f, FrameMuseumD.rounded(0.7f)),
            ProfileBand(0.89f, 0.91f, FrameMuseumD.flat(0.2f)),
            ProfileBand(0.91f, 0.96f, FrameMuseumD.rounded(0.8f)),
            ProfileBand(0.96f, 1f, FrameMuseumD.flat(0.95f), 0.4f),
        )

        fun ellipse(centre: P, dx: Float, dy: Float, rx: Float, ry: Float): Path {
            val path = Path()
            // The oval is built at the origin, rotated so rx lies along (dx, dy), and only then
            // moved to centre. Rotating after the move would swing it around the origin.
            path.addOval(-rx, -ry, rx, ry, Path.Direction.CW)
            val matrix = Matrix()
            matrix.setRotate(Math.toDegrees(atan2(dy, dx).toDouble()).toFloat())
            matrix.postTranslate(centre.x, centre.y)
            path.transform(matrix)
            return path
        }

        /** Diffuse key light plus a tight specular for a surface facing ([x], [y]) tilted by [azimuth]. */
        fun lit(x: Float, y: Float, azimuth: Float, power: Float): Float {
            // A clamped diffuse term plus a 24th-power specular term. For example, (0, 0) at
            // azimuth 0 gives about 0.559 + 0.063 ≈ 0.62 at power 1. Results above 1 clamp inside
            // tone().
            val s = sin(azimuth)
            val c = cos(azimuth)
            val sx = x * s
            val sy = s * y
            val key = maxOf(0f, 0.707f * c + (-0.566f * sy + -0.424f * sx))
            return power * 0.42f * maxOf(0f, c * 0.924f + (sy * -0.306f + sx * -0.229f)).pow(24f) +
                (key * 0.72f + 0.05f)
        }

        /**
         * Cubic Bernstein weights, with b = 3s²t and c = 3st². Exactly the first four points are
         * read.
         */
        fun bez(t: Float, points: List<P>): P {
            val s = 1f - t
            val a = s * s * s
            val k = 3f * s
            val b = s * k * t
            val c = k * t * t
            val d = t * t * t
            return P(
                points[0].x * a + points[1].x * b + points[2].x * c + points[3].x * d,
                a * points[0].y + b * points[1].y + c * points[2].y + d * points[3].y,
            )
        }

        /**
         * Interpolates each channel separately. The result is always opaque, because Color.rgb
         * sets alpha to 255.
         */
        fun blend(t: Float, from: Int, to: Int): Int = Color.rgb(
            channel((Color.red(to) - Color.red(from)) * t + Color.red(from).toFloat()),
            channel((Color.green(to) - Color.green(from)) * t + Color.green(from).toFloat()),
            channel((Color.blue(to) - Color.blue(from)) * t + Color.blue(from).toFloat()),
        )

        fun channel(value: Float): Int = value.roundToInt().coerceIn(0, 255)

        fun fill(color: Int): Paint {
            // FILTER_BITMAP smooths the scaled dome textures drawn through this paint.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            paint.style = Paint.Style.FILL
            paint.color = color
            return paint
        }

        fun line(color: Int, width: Float): Paint {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = width
            paint.color = color
            return paint
        }

        fun mix(amount: Float, a: FloatArray, b: FloatArray): FloatArray =
            FloatArray(3) { (b[it] - a[it]) * amount + a[it] }

        /**
         * A zero vector comes back as (0, 0) instead of NaN.
         */
        fun norm(dx: Float, dy: Float): P {
            var magnitude = hypot(dx, dy)
            if (magnitude == 0f) {
                magnitude = 1f
            }
            return P(dx / magnitude, dy / magnitude)
        }

        /**
         * The path is always closed, and points must hold at least one entry.
         */
        fun poly(points: List<P>): Path {
            val path = Path()
            path.moveTo(points[0].x, points[0].y)
            for (i in 1 until points.size) {
                path.lineTo(points[i].x, points[i].y)
            }
            path.close()
            return path
        }

        /**
         * t starts at 1/count rather than 0, so chained curves don't repeat their shared join
         * point.
         */
        fun sampleBez(count: Int, points: List<P>): List<P> =
            (1..count).map { bez(it.toFloat() / count, points) }
    }
}
