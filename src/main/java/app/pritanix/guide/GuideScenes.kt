/*
 * Draws the frames of animated guide scenes on a 360 by 694 canvas, the size that widget and
 * keyboard fill. Each scene function reads timing values from Stage through ramp and show. It
 * passes them as alphas, or as fractions to Stage.lerp, into shared pieces such as bands,
 * chatCard, tile, fab, glyph and sheetFan. Cross-fades come from giving one layer x and the other
 * 1f - x. Calls draw in order, so later pieces paint over earlier ones. Fingers are placed with
 * the same lerp terms as the element they accompany, so they stay on it as it moves.
 */
package app.pritanix.guide

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Top band spans y 0–56 and bottom band y 600–694. Any scene that fades bands in therefore reuses
 * the same frame edges.
 */
fun bands(st: Stage, alpha: Float) {
    st.fill(0f, 0f, 360f, 56f, 0f, alpha, Ink.Band)
    // The three strokes share the start point (16,24), forming a left-pointing head whose arms end
    // 10 units back and 10 units up or down.
    st.line(16f, 24f, 40f, 24f, 5f, alpha, Ink.Moss)
    st.line(16f, 24f, 26f, 14f, 5f, alpha, Ink.Moss)
    st.line(16f, 24f, 26f, 34f, 5f, alpha, Ink.Moss)
    // The next statement flips a second copy horizontally about its own anchor x 212, scaled by
    // st.u. The copy is mirrored in place rather than moved across the band.
    st.undoGlyph(148f, alpha, Ink.Text)
    // Mirrored copy of the undo glyph.
    st.scope.scale(-1f, 1f, Offset(212f * st.u, 24f * st.u)) { st.undoGlyph(212f, alpha, Ink.Text) }
    st.fill(0f, 600f, 360f, 94f, 0f, alpha, Ink.Band)
}

/**
 * Every layer takes the same alpha, so the whole camera frame fades as one; the photo area is
 * dimmed further to 0.45 of it.
 */
fun cameraScreen(st: Stage, alpha: Float) {
    bands(st, alpha)
    st.fill(8f, 87f, 344f, 478f, 8f, alpha * 0.45f, Ink.Muted)
    photoBlobs(st, alpha)
    sideGlyph(66f, alpha, 5, Ink.Text, st)
    sideGlyph(294f, alpha, 6, Ink.Text, st)
    shutter(st, alpha)
}

/**
 * fanRows and wheelTurn call this static editor frame first, then paint ink and the tool wheel
 * over it.
 */
fun canvasScreen(st: Stage) {
    bands(st, 1f)
    paper(st)
    commentsButton(st, 1f)
    centreTool(st, 633f, Ink.Blue, 1f)
}

/**
 * The chat header fades out with 1 - lift while a selection header (turned plus, title stroke, red
 * shape) fades in with lift over the same 0.32–0.40 span.
 */
fun cardHold(st: Stage) {
    val press = st.ramp(0.08f, 0.32f)
    val lift = st.ramp(0.32f, 0.40f)
    val present = st.ramp(0.60f, 0.64f)
    chatChrome(st, 1f - lift)
    st.turned(45f, 28f, 28f) { st.plus(28f, 28f, 12f, lift, Ink.Text) }
    st.line(60f, 28f, 160f, 28f, 10f, lift, Ink.Text)
    st.fill(322f, 18f, 20f, 22f, 4f, lift, Ink.Danger)
    st.line(318f, 18f, 346f, 18f, 3f, lift, Ink.Danger)
    chatCards(st, 1f)
    st.outline(16f, 68f, 158f, 211f, 8f, Ink.Moss, 5f, lift)
    st.outline(186f, 68f, 158f, 211f, 8f, Ink.Moss, 5f, present)
    fab(st, 311f, 647f, 0f, 1f - lift)
    val cx = 95f
    val cy = 170f
    st.ring(cx, cy, 44f, 5f, 1f - lift, press, Ink.Moss)
    // The finger slides right by up to 170, from x 95 to 265, which lies over the second card (x
    // 186 to 344).
    val marks = cx + Stage.lerp(0f, 170f, st.ramp(0.42f, 0.56f))
    // One argument is driven by two windows: before t 0.40 by the 0.03–0.08 ramp, afterwards by
    // the 0.56–0.70 show.
    st.finger(marks, cy,
        if (st.t < 0.40f) st.ramp(0.03f, 0.08f) else st.show(0.56f, 0.60f, 0.66f, 0.70f),
        st.show(0.00f, 0.05f, 0.72f, 0.80f))
}

/**
 * top is the row's centre line: the title stroke sits 7 above it and the muted stroke 10 below, so
 * callers space rows 62 or 68 apart.
 */
fun cardRow(st: Stage, top: Float, tint: Color, alpha: Float) {
    st.dot(48f, top, 14f, alpha, tint)
    st.line(76f, top - 7f, 210f, top - 7f, 8f, alpha, Ink.Text)
    st.line(76f, top + 10f, 250f, top + 10f, 6f, alpha, Ink.Muted)
}

fun cardSwipe(st: Stage) {
    val press = st.ramp(0.14f, 0.62f)
    val away = st.ramp(0.70f, 0.86f)
    val shownX = 186f
    // press 0 gives x 186 and press 1 gives 36, a 150-unit slide left.
    val cx = shownX - 150f * press
    // Worked: press 0.2 gives kind 3, 0.5 gives 2 and 0.8 gives 1, so the note's kind steps while
    // the card slides.
    val kind = when {
        press < 0.30f -> 3
        press < 0.66f -> 2
        else -> 1
    }
    // The card at (186,68) is left out of this list because the note below draws it.
    val other = 1f - away
    chatChrome(st, other)
    chatCard(st, 16f, 68f, 2, other)
    chatCard(st, 16f, 291f, 1, other)
    chatCard(st, 186f, 291f, 3, other)
    chatCard(st, 16f, 514f, 2, other)
    chatCard(st, 186f, 514f, 1, other)
    fab(st, 311f, 647f, 0f, other)
    val rx = 265f
    val ry = 160f
    st.ring(rx, ry, 14f, Ink.Moss, 3f, st.ramp(0.20f, 0.50f) * other)
    st.line(rx, ry, rx, ry - 9f, 3f, st.ramp(0.20f, 0.50f) * other, Ink.Moss)
    st.line(rx, ry, rx + 7f, ry + 4f, 3f, st.ramp(0.20f, 0.50f) * other, Ink.Moss)
    st.line(266f - 40f, 192f, 264f + 40f, 192f, 7f, st.ramp(0.30f, 0.60f) * other, Ink.Muted)
    // As away goes 0→1, the note grows from the 158 by 211 card into 44,90,272,363, the rectangle
    // historyCard uses.
    st.note(
        x = Stage.lerp(cx, 44f, away),
        y = Stage.lerp(68f, 90f, away),
        w = Stage.lerp(158f, 272f, away),
        h = Stage.lerp(211f, 363f, away),
        kind = kind,
    )
    // The finger keeps 100 units right of the moving card's left edge.
    val ptrX = cx + 100f
    val ptrY = 180f
    st.finger(ptrX, ptrY, (1f - st.ramp(0.62f, 0.68f)) * st.ramp(0.06f, 0.12f),
        st.show(0.01f, 0.08f, 0.66f, 0.74f))
}

/**
 * Every call here passes cy 633, the bottom band's centre. The diagonal stroke is 20 units each
 * way, with a dot on its lower-left end.
 */
fun centreTool(st: Stage, cy: Float, mark: Color, alpha: Float) {
    st.dot(180f, cy, 36f, alpha, Ink.Dark)
    st.ring(180f, cy, 34f, Ink.Moss, 5f, alpha)
    st.line(170f, cy + 10f, 190f, cy - 10f, 5f, alpha, mark)
    st.dot(170f, cy + 10f, 4f, alpha, mark)
}

fun chatCard(st: Stage, x: Float, y: Float, kind: Int, alpha: Float) {
    st.note(x, y, 158f, 211f, kind, alpha)
    // The pill sits inside the card's lower-right corner at 0.7 of the card's alpha.
    st.fill(x + 116f, y + 184f, 34f, 20f, 8f, alpha * 0.7f, Ink.Dark)
}

/**
 * Rows start 223 apart, so each 211-tall card leaves a 12-unit gap. The kinds cycle 3, 2, 1.
 */
fun chatCards(st: Stage, alpha: Float) {
    chatCard(st, 16f, 68f, 3, alpha)
    chatCard(st, 186f, 68f, 2, alpha)
    chatCard(st, 16f, 291f, 1, alpha)
    chatCard(st, 186f, 291f, 3, alpha)
    chatCard(st, 16f, 514f, 2, alpha)
    chatCard(st, 186f, 514f, 1, alpha)
}

fun chatChrome(st: Stage, alpha: Float) {
    st.line(16f, 28f, 40f, 28f, 5f, alpha, Ink.Moss)
    st.line(16f, 28f, 26f, 18f, 5f, alpha, Ink.Moss)
    st.line(16f, 28f, 26f, 38f, 5f, alpha, Ink.Moss)
    st.dot(153f, 28f, 17f, alpha, Ink.Blue)
    st.line(180f, 28f, 222f, 28f, 10f, alpha, Ink.Text)
    st.dot(328f, 28f, 22f, alpha, Ink.Surface)
    st.dot(319f, 28f, 2.5f, alpha, Ink.Text)
    st.dot(328f, 28f, 2.5f, alpha, Ink.Text)
    st.dot(337f, 28f, 2.5f, alpha, Ink.Text)
}

/**
 * sheet over 0.30–0.46 dims the cards from 1 to 0.35, raises noteCard and passes open to the fab,
 * so its plus turns.
 */
fun chatNew(st: Stage) {
    val sheet = st.ramp(0.30f, 0.46f)
    chatChrome(st, 1f)
    chatCards(st, Stage.lerp(1f, 0.35f, sheet))
    noteCard(st, sheet)
    fab(st, 311f, 647f, sheet, 1f)
    val bx = 306f
    val by = 542f
    st.ring(bx, by, 22f, Ink.Moss, 3f, st.show(0.60f, 0.66f, 0.92f, 1.00f) * sheet)
    val tapOn = st.show(0.18f, 0.22f, 0.28f, 0.33f)
    // The finger travels to (311,650) on the fab during 0.04–0.18. Its tap window 0.18–0.33 starts
    // as the travel ends.
    st.finger(Stage.lerp(250f, 311f, st.ramp(0.04f, 0.18f)), Stage.lerp(540f, 650f, st.ramp(0.04f, 0.18f)),
        tapOn, st.show(0.02f, 0.10f, 0.33f, 0.42f))
    // This finger sits 3 below the ring at (306,542), which noteCard also draws. It only appears
    // after the sheet is fully up at 0.46.
    st.finger(bx, by + 3f, st.show(0.68f, 0.72f, 0.78f, 0.82f), st.show(0.56f, 0.64f, 0.84f, 0.92f))
}

/**
 * Same base as centreTool, but the centre shows glyph(glyphKind) at size 15, and x 294 shows a
 * tick.
 */
fun closedBand(st: Stage, glyphKind: Int, stickerKind: Int, mark: Color, alpha: Float) {
    val cy = 633f
    st.dot(180f, cy, 36f, alpha, Ink.Dark)
    st.ring(180f, cy, 34f, Ink.Moss, 5f, alpha)
    glyph(st, glyphKind, 180f, cy, 15f, mark, alpha)
    sideGlyph(66f, alpha, stickerKind, Ink.Moss, st)
    st.dot(294f, cy, 22f, alpha, Ink.Surface)
    st.tick(294f, cy, 10f, alpha, Ink.Moss)
}

fun commentsButton(st: Stage, alpha: Float) {
    st.dot(50f, 638f, 26f, alpha, Ink.Surface)
    st.ring(50f, 638f, 11f, Ink.Text, 3f, alpha)
}

fun cutBands(st: Stage) {
    bands(st, 1f)
    st.tick(332f, 24f, 12f, 1f, Ink.Moss)
}

/**
 * Each blob's alpha runs from 0.35 at 0 to 1 at 1 of its own arrive value, so the two blobs can
 * come up at different times.
 */
fun cutPhoto(arrive1: Float, arrive2: Float, st: Stage) {
    st.fill(0f, 87f, 360f, 478f, 0f, 0.45f, Ink.Muted)
    st.blob(50f, 170f, 130f, 150f, Ink.Pink, 1f * Stage.lerp(0.35f, 1f, arrive1))
    st.blob(200f, 330f, 110f, 120f, Ink.Blue, 1f * Stage.lerp(0.35f, 1f, arrive2))
}

fun drawZoom(st: Stage) {
    val mark = st.ramp(0.08f, 0.42f)
    val dim = st.ramp(0.56f, 0.86f)
    bands(st, 1f)
    // Clipping to the canvas rectangle keeps the zoomed page off the bands and the tool.
    st.clipped(0f, 87f, 360f, 478f) {
        // Scale goes from 1 to 1.8 around (180,326), the rectangle's centre (87 + 478/2 = 326), so
        // the page grows evenly.
        st.scaled(1f + 0.8f * dim, 180f, 326f) {
            paper(st)
            ink(mark, 1f, 0, Ink.Blue, st)
            ink(st.ramp(0.40f, 0.48f), 1f, 1, Ink.Pink, st)
        }
    }
    commentsButton(st, 1f)
    centreTool(st, 633f, Ink.Blue, 1f)
    // markX and markY with index 0 and mark put the finger where the blue ink has reached.
    st.finger(st.markX(0, mark), st.markY(0, mark), st.ramp(0.03f, 0.08f),
        st.show(0.00f, 0.05f, 0.42f, 0.48f))
    val tip = st.show(0.48f, 0.54f, 0.88f, 0.95f)
    // The two fingers move apart in opposite directions, (150,370)→(70,460) and
    // (210,280)→(290,190), as dim rises with the zoom.
    st.finger(Stage.lerp(150f, 70f, dim), Stage.lerp(370f, 460f, dim), st.ramp(0.50f, 0.56f), tip)
    st.finger(Stage.lerp(210f, 290f, dim), Stage.lerp(280f, 190f, dim), st.ramp(0.50f, 0.56f), tip)
}

/**
 * open cross-fades the upright plus and the plus turned 45. At open 0.5 both show at half of
 * alpha.
 */
fun fab(st: Stage, cx: Float, cy: Float, open: Float, alpha: Float) {
    st.dot(cx, cy, 32f, alpha, Ink.Moss)
    st.plus(cx, cy, 13f, (1f - open) * alpha, Ink.Dark)
    st.turned(45f, cx, cy) { st.plus(cx, cy, 13f, alpha * open, Ink.Dark) }
}

fun fanRows(st: Stage) {
    val rows = st.ramp(0.08f, 0.34f)
    val roam = st.ramp(0.46f, 0.68f)
    val depth = Stage.lerp(4f, 22f, rows)
    val ui = 1f
    canvasScreen(st)
    ink(ui, ui, 0, Ink.Blue, st)
    // Redraws mark 0 over the ink with a depth that runs 4→22 as rows goes 0→1.
    st.mark(0, 0f, 87f, 360f, 478f, Ink.Blue, depth)
    // moved(0f, 0f) applies no offset. The wheel gets rise 1, edge alpha 0 and scroll 0.
    st.moved(0f, 0f) {
        sheetFan(st, 1f, 0f, 0f)
    }
    st.swatches(roam, ui)
    // The dot's x runs 70→270 and Stage.arcY supplies y, so the dot rides the arc drawn just after
    // it.
    val mark = Stage.lerp(70f, 270f, rows)
    st.arc(44f, 556f, 320f, 527f, 8f, ui, Ink.Muted)
    val oy = Stage.arcY(mark)
    st.dot(mark, oy, 11f, ui, Ink.Text)
    st.arc(43f, 605f, 322f, 567f, 8f, ui, Ink.Text)
    st.dot(318f, 603f, 11f, ui, Ink.Text)
    // Radius and alpha share one show window, so the ring grows from 18 to 34 while fading in.
    st.ring(332f, 516f, Stage.lerp(18f, 34f, st.show(0.76f, 0.84f, 0.86f, 0.96f)), Ink.Moss, 4f,
        st.show(0.76f, 0.84f, 0.86f, 0.96f))
    val tx = mark
    val ty = Stage.arcY(mark)
    st.finger(tx, ty, st.ramp(0.03f, 0.08f) * (1f - st.ramp(0.34f, 0.38f)),
        st.show(0.00f, 0.05f, 0.36f, 0.42f))
    // roamT is a 0.42–0.46 fade-in times the complement of a 0.68–0.72 fade-out. It is nonzero
    // only around the 270→90 sweep.
    val roamT = st.ramp(0.42f, 0.46f) * (1f - st.ramp(0.68f, 0.72f))
    st.finger(Stage.lerp(270f, 90f, roam), 490f, roamT, st.show(0.38f, 0.44f, 0.70f, 0.76f))
    st.finger(332f, 519f, st.show(0.78f, 0.80f, 0.84f, 0.88f), st.show(0.72f, 0.78f, 0.90f, 0.96f))
}

/**
 * Picks one of thirteen shapes, kinds 0 to 12, sized around (cx,cy); any other kind takes the
 * nested-squares branch. Width is 0.16 of size, at least 1.6: size 15 gives 2.4, size 9 gives
 * 1.44, raised to 1.6.
 */
fun glyph(st: Stage, kind: Int, cx: Float, cy: Float, size: Float, mark: Color, alpha: Float) {
    val w = (size * 0.16f).coerceAtLeast(1.6f)
    when (kind) {
        0 -> {
            st.ring(cx, cy - size * 0.15f, size * 0.8f, mark, w, alpha)
            st.line(cx - size * 0.2f, cy + size * 0.62f, cx - size * 0.5f, cy + size, w, alpha, mark)
        }
        6 -> {
            st.outline(cx - size, cy - size * 0.55f, size * 2f, size * 1.3f, size * 0.25f, mark, w, alpha)
            st.ring(cx, cy + size * 0.1f, size * 0.35f, mark, w, alpha)
        }
        5 -> {
            st.line(cx + size * 0.25f, cy - size, cx - size * 0.5f, cy + size * 0.1f, w, alpha, mark)
            st.line(cx - size * 0.5f, cy + size * 0.1f, cx + size * 0.4f, cy + size * 0.1f, w, alpha, mark)
            st.line(cx + size * 0.4f, cy + size * 0.1f, cx - size * 0.25f, cy + size, w, alpha, mark)
        }
        4 -> {
            st.line(cx - size * 0.8f, cy + size * 0.8f, cx + size * 0.25f, cy - size * 0.25f, w * 1.6f, alpha, mark)
            st.plus(cx + size * 0.6f, cy - size * 0.6f, size * 0.4f, alpha, mark)
        }
        3 -> {
            st.plus(cx - size * 0.2f, cy + size * 0.2f, size * 0.7f, alpha, mark)
            st.plus(cx + size * 0.65f, cy - size * 0.65f, size * 0.3f, alpha, mark)
        }
        2 -> {
            st.line(cx - size * 0.6f, cy + size * 0.6f, cx + size * 0.8f, cy - size * 0.8f, w * 1.6f, alpha, mark)
            st.dot(cx - size * 0.75f, cy + size * 0.75f, size * 0.28f, alpha, mark)
        }
        1 -> {
            // Both shapes of kind 1 are turned -40 about the centre.
            st.turned(-40f, cx, cy) {
                st.outline(cx - size, cy - size * 0.5f, size * 2f, size, size * 0.2f, mark, w, alpha)
                st.line(cx - size * 0.15f, cy - size * 0.5f, cx - size * 0.15f, cy + size * 0.5f, w, alpha, mark)
            }
        }
        7 -> {
            st.ring(cx, cy, size * 0.8f, w, alpha, sweep = 0.8f, mark)
            st.line(cx - size * 0.8f, cy - size, cx - size * 0.8f, cy - size * 0.3f, w, alpha, mark)
            st.line(cx - size * 0.8f, cy - size * 0.3f, cx - size * 0.1f, cy - size * 0.3f, w, alpha, mark)
        }
        8 -> {
            st.outline(cx - size, cy - size * 0.85f, size * 2f, size * 1.7f, size * 0.25f, mark, w, alpha)
            st.dot(cx - size * 0.4f, cy - size * 0.3f, size * 0.2f, alpha, mark)
            st.line(cx - size * 0.9f, cy + size * 0.6f, cx - size * 0.1f, cy, w, alpha, mark)
            st.line(cx - size * 0.1f, cy, cx + size * 0.9f, cy + size * 0.7f, w, alpha, mark)
        }
        9 -> {
            st.line(cx - size * 0.7f, cy - size * 0.7f, cx + size * 0.7f, cy + size * 0.7f, w, alpha, mark)
            st.line(cx - size * 0.7f, cy + size * 0.7f, cx + size * 0.7f, cy - size * 0.7f, w, alpha, mark)
        }
        // Kinds 12, 10 and 11 share a square of side 2 * size. Kind 12 rounds its corners by 0.6
        // of size.
        12 -> st.outline(cx - size, cy - size, size * 2f, size * 2f, size * 0.6f, mark, w * 2f, alpha)
        10 -> st.outline(cx - size, cy - size, size * 2f, size * 2f, 2f, mark, w * 1.6f, alpha)
        11 -> {
            st.fill(cx - size, cy - size, size * 2f, size * 2f, 1f, alpha, mark)
            // The dark inner box runs from 0.75 to -0.45 of size around the centre, so the
            // coloured border is 0.25 of size at the top and 0.55 at the bottom.
            st.fill(cx - size * 0.75f, cy - size * 0.75f, size * 1.5f, size * 1.2f, 0f, alpha, Ink.Dark)
        }
        else -> {
            st.outline(cx - size, cy - size, size * 2f, size * 2f, 1f, mark, w, alpha)
            st.outline(cx - size * 0.6f, cy - size * 0.6f, size * 1.2f, size * 1.2f, 1f, mark, w, alpha)
        }
    }
}

/**
 * A fixed copy of sheetFan's layers at full emerge. Each slot shows glyph kind build plus a slot
 * offset instead of a tool, in the state colour.
 */
fun glyphFan(alpha: Float, scroll: Float, build: Int, state: Color, st: Stage) {
    st.dome(1f)
    st.arc(16f, 545f, 344f, 505f, 1f, 0.5f, Ink.Moss)
    st.arc(16f, 592f, 344f, 552f, 1f, 0.5f, Ink.Moss)
    st.swatches(0f, alpha)
    st.arc(44f, 556f, 320f, 527f, 8f, alpha, Ink.Muted)
    st.arc(43f, 605f, 322f, 567f, 8f, alpha, Ink.Text)
    st.dot(121f, Stage.arcY(121f), 11f, alpha, Ink.Text)
    st.dot(318f, 603f, 11f, alpha, Ink.Text)
    // Eleven slots sit 64 apart. With scroll 0, slot 0 is at x 180 and slot 1 at 244; scroll -1
    // brings slot 1 to the centre.
    for (i in -4..6) {
        val land = i + scroll
        val far = kotlin.math.abs(land)
        val cx = 180f + land * 64f
        // Distance, capped at 2, lowers a slot by up to 15 and shrinks its radius from 32 to 22.
        // far 1 gives y 640.5 and radius 27.
        val cy = 633f + kotlin.math.min(far, 2f) * 7.5f
        val r = Stage.lerp(32f, 22f, kotlin.math.min(far, 2f) / 2f)
        st.dot(cx, cy, r, 1f, Ink.Surface)
        // Kotlin's % keeps the sign, so adding 5 before the second % keeps the offset in 0..4. i =
        // -4 gives 1, and so does i = 6.
        glyph(st, build + ((i % 5) + 5) % 5, cx, cy, r * 0.42f, state, 1f)
        // Ring alpha is 1 - far limited to 0..1, so only slots within one step of the centre show
        // a ring.
        st.ring(cx, cy, 36f, Ink.Moss, 4f, (1f - far).coerceIn(0f, 1f))
    }
}

fun historyCard(st: Stage, xa: Float, kind: Int, alpha: Float) {
    st.note(xa, 90f, 272f, 363f, kind, alpha)
    // The play button sits at y 423, 30 above the card's bottom edge (90 + 363 = 453).
    st.dot(xa + 242f, 423f, 22f, alpha, Ink.Dark)
    st.playGlyph(xa + 242f, 423f, 9f, alpha, Ink.Moss)
}

fun historyChrome(st: Stage, alpha: Float) {
    st.line(16f, 28f, 40f, 28f, 5f, alpha, Ink.Moss)
    st.line(16f, 28f, 26f, 18f, 5f, alpha, Ink.Moss)
    st.line(16f, 28f, 26f, 38f, 5f, alpha, Ink.Moss)
    st.line(60f, 28f, 150f, 28f, 10f, alpha, Ink.Text)
    val ax = 332f
    st.line(ax, 16f, ax, 32.8f, 2.88f, alpha, Ink.Text)
    st.line(ax - 7.2f, 25.6f, ax, 32.8f, 2.88f, alpha, Ink.Text)
    st.line(ax + 7.2f, 25.6f, ax, 32.8f, 2.88f, alpha, Ink.Text)
    st.line(320f, 40f, 344f, 40f, 2.88f, alpha, Ink.Text)
}

/**
 * leave drags the card down by up to 90 and half-fades the label. reveal then grows the card into
 * the canvas rectangle while history fades. The editor pieces fade in over 0.72–0.84.
 */
fun historyEdit(st: Stage) {
    val leave = st.ramp(0.16f, 0.50f)
    val reveal = st.ramp(0.56f, 0.78f)
    val other = 1f - reveal
    historyChrome(st, other)
    historyNeighbours(st, other)
    bands(st, st.ramp(0.72f, 0.84f))
    commentsButton(st, st.ramp(0.72f, 0.84f))
    centreTool(st, 633f, Ink.Blue, st.ramp(0.72f, 0.84f))
    st.chevron(180f, 490f, alpha = (1f - leave * 0.5f) * other, dir = 1, Ink.Text)
    st.line(110f, 525f, 250f, 525f, 10f, (1f - leave * 0.5f) * other, Ink.Text)
    val ex = Stage.lerp(44f, 0f, reveal)
    // With leave at 1, y is 180 before reveal; reveal then takes it to 87.
    val ey = Stage.lerp(90f + leave * 90f, 87f, reveal)
    st.note(ex, ey, Stage.lerp(272f, 360f, reveal), Stage.lerp(363f, 478f, reveal), kind = 3)
    st.finger(180f, 250f + leave * 90f, st.ramp(0.08f, 0.16f),
        st.show(0.02f, 0.10f, 0.50f, 0.58f))
}

/**
 * The side pages are 286 wide, so the left one ends at x 36, 8 units before the centre card at 44.
 */
fun historyNeighbours(st: Stage, alpha: Float) {
    st.fill(-250f, 90f, 286f, 363f, 2f, alpha * 0.5f, Ink.Paper)
    st.fill(324f, 90f, 286f, 363f, 2f, alpha * 0.5f, Ink.Paper)
}

fun historyPages(st: Stage) {
    val left = st.ramp(0.14f, 0.36f)
    val back = st.ramp(0.54f, 0.76f)
    historyChrome(st, 1f)
    // Cards sit 280 apart (44, 324, 604), and each completed ramp moves the row 280 left. After
    // both ramps, the third card is at 44.
    st.moved(-280f * (left + back), 0f) {
        historyCard(st, 44f, 1, 1f)
        historyCard(st, 324f, 2, 1f)
        historyCard(st, 604f, 3, 1f)
    }
    // Before t 0.45 the x follows left, after it back, each running 290→70. One finger serves both
    // swipes.
    val sx = Stage.lerp(290f, 70f, if (st.t < 0.45f) left else back)
    val tap = st.show(0.06f, 0.12f, 0.36f, 0.42f)
    val drag = st.show(0.46f, 0.52f, 0.76f, 0.82f)
    // The two summed windows, 0.06–0.42 and 0.46–0.82, cover separate time spans.
    st.finger(sx, 270f, 1f, tap + drag)
}

/**
 * The three marks reveal one after another, each starting where the previous one ends: 0.28–0.50,
 * 0.50–0.70 and 0.70–0.88.
 */
fun historyPlay(st: Stage) {
    val seek = st.ramp(0.20f, 0.26f)
    val settle = st.ramp(0.92f, 0.98f)
    historyChrome(st, 1f)
    historyNeighbours(st, 1f)
    st.fill(44f, 90f, 272f, 363f, 2f, 1f, Ink.Paper)
    st.fill(-260f, 90f, 296f, 363f, 2f, 0.5f, Ink.Paper)
    st.fill(324f, 90f, 296f, 363f, 2f, 0.5f, Ink.Paper)
    st.mark(0, 44f, 90f, 272f, 363f, Ink.Blue, 6.5f, st.ramp(0.28f, 0.50f))
    st.mark(1, 44f, 90f, 272f, 363f, Ink.Pink, 6.5f, st.ramp(0.50f, 0.70f))
    st.mark(2, 44f, 90f, 272f, 363f, Ink.Green, 6.5f, st.ramp(0.70f, 0.88f))
    // Alpha 1 - seek + settle is 1 before 0.20, 0 while seek is 1 and settle 0, and 1 again once
    // settle reaches 1.
    st.dot(286f, 423f, 22f, 1f - seek + settle, Ink.Dark)
    st.playGlyph(286f, 423f, 9f, 1f - seek + settle, Ink.Moss)
    // The finger reaches the play button at (286,426) by 0.14. Its next window, 0.14–0.26, matches
    // the seek span.
    val pull = Stage.lerp(240f, 286f, st.ramp(0.02f, 0.14f))
    val drop = Stage.lerp(520f, 426f, st.ramp(0.02f, 0.14f))
    st.finger(pull, drop, st.show(0.14f, 0.18f, 0.22f, 0.26f),
        st.show(0.00f, 0.08f, 0.26f, 0.34f))
}

fun historySave(st: Stage) {
    val rise = st.ramp(0.30f, 0.44f)
    historyChrome(st, 1f)
    historyNeighbours(st, Stage.lerp(1f, 0.35f, rise))
    historyCard(st, 44f, 3, Stage.lerp(1f, 0.35f, rise))
    // The overlay top slides from 520 to 280 with a fixed height of 180. The rows at y 330 and 410
    // fall inside it.
    overlayCard(st, Stage.lerp(520f, 280f, rise), 180f, rise)
    st.playGlyph(48f, 330f, 12f, rise, Ink.Moss)
    st.line(76f, 330f, 220f, 330f, 8f, rise, Ink.Text)
    st.fill(34f, 390f, 24f, 32f, 3f, rise, Ink.Paper)
    st.fill(42f, 396f, 24f, 32f, 3f, rise, Ink.Moss)
    st.line(80f, 410f, 220f, 410f, 8f, rise, Ink.Text)
    st.dot(316f, 310f, 9f, rise, Ink.Gold)
    // The finger reaches (332,32), the chrome glyph at x 332, and its window ends at 0.30 as rise
    // starts.
    val cx = Stage.lerp(260f, 332f, st.ramp(0.03f, 0.16f))
    val cy = Stage.lerp(120f, 32f, st.ramp(0.03f, 0.16f))
    st.finger(cx, cy, st.show(0.17f, 0.20f, 0.26f, 0.30f), st.show(0.01f, 0.09f, 0.30f, 0.38f))
}

fun homeAdd(st: Stage) {
    val sheet = st.ramp(0.30f, 0.42f)
    homeChrome(st, 1f)
    homeTiles(st, Stage.lerp(1f, 0.35f, sheet))
    // Top moves 590→290 while height grows 0→310, so the bottom edge also moves, from 590 to 600.
    overlayCard(st, Stage.lerp(590f, 290f, sheet), Stage.lerp(0f, 310f, sheet), sheet)
    cardRow(st, 330f, Ink.Moss, sheet)
    cardRow(st, 398f, Ink.Pink, sheet)
    cardRow(st, 466f, Ink.Gold, sheet)
    cardRow(st, 534f, Ink.Blue, sheet)
    fab(st, 312f, 645f, sheet, 1f)
    st.finger(Stage.lerp(250f, 312f, st.ramp(0.02f, 0.16f)), Stage.lerp(540f, 648f, st.ramp(0.02f, 0.16f)),
        st.show(0.14f, 0.20f, 0.28f, 0.34f), st.show(0.02f, 0.10f, 0.34f, 0.42f))
}

fun homeChrome(st: Stage, alpha: Float) {
    st.fill(18f, 20f, 100f, 24f, 12f, alpha * 0.85f, Ink.Moss)
    st.ring(331f, 32f, 11f, Ink.Text, 3f, alpha)
    st.dot(172f, 683f, 4f, alpha, Ink.Text)
    st.dot(188f, 683f, 3f, alpha, Ink.Muted)
}

/**
 * march shifts the group left by 360, one canvas width. Tile x 385 lands at 25 and 545 at 185, the
 * first page's grid columns.
 */
fun homePages(st: Stage) {
    val march = st.ramp(0.22f, 0.62f)
    st.fill(18f, 20f, 100f, 24f, 12f, 0.85f, Ink.Moss)
    st.ring(331f, 32f, 11f, Ink.Text, 3f, 1f)
    st.moved(-360f * march, 0f) {
        st.note(x = 25f, y = 65f, w = 310f, h = 410f, kind = 3)
        tile(st, 385f, 65f, 2, 1f)
        tile(st, 545f, 65f, 1, 1f)
        tile(st, 385f, 275f, 3, 1f)
    }
    fab(st, 312f, 645f, 0f, 1f)
    // The page dots swap size 4↔3 and alpha 1↔0.4 as march runs.
    st.dot(172f, 683f, Stage.lerp(4f, 3f, march), Stage.lerp(1f, 0.4f, march), Ink.Text)
    st.dot(188f, 683f, Stage.lerp(3f, 4f, march), Stage.lerp(0.4f, 1f, march), Ink.Text)
    val tapped = Stage.lerp(290f, 70f, march)
    st.finger(tapped, 270f, st.ramp(0.14f, 0.20f) * (1f - st.ramp(0.62f, 0.66f)),
        st.show(0.06f, 0.14f, 0.66f, 0.74f))
}

/**
 * Two columns and three rows 210 apart; slot (185,485) stays empty.
 */
fun homeTiles(st: Stage, alpha: Float) {
    tile(st, 25f, 65f, 3, alpha)
    tile(st, 185f, 65f, 2, alpha)
    tile(st, 25f, 275f, 1, alpha)
    tile(st, 185f, 275f, 3, alpha)
    tile(st, 25f, 485f, 2, alpha)
}

/**
 * Draws mark index over the canvas rectangle (0,87,360,478) at depth 8.
 */
fun ink(reveal: Float, alpha: Float, index: Int, tint: Color, st: Stage) {
    st.mark(index, 0f, 87f, 360f, 478f, tint, 8f, reveal, alpha)
}

fun keyboard(st: Stage, top: Float) {
    // The panel height is 694 - top, so the panel always reaches the canvas bottom.
    st.fill(0f, top, 360f, 694f - top, 0f, 1f, Ink.Band)
    st.fill(8f, top + 70f, 344f, 44f, 6f, 1f, Ink.Line)
    st.fill(8f, top + 122f, 344f, 44f, 6f, 1f, Ink.Line)
    st.fill(8f, top + 174f, 344f, 44f, 6f, 1f, Ink.Line)
    st.fill(70f, top + 226f, 220f, 40f, 6f, 1f, Ink.Line)
    // Seven colour dots sit 40 apart from x 32 to 272, with st.rainbow at 328.
    val row = top + 30f
    st.dot(32f, row, 15f, 1f, Ink.Dark)
    st.dot(72f, row, 15f, 1f, Ink.Danger)
    st.dot(112f, row, 15f, 1f, Ink.Gold)
    st.dot(152f, row, 15f, 1f, Ink.Green)
    st.dot(192f, row, 15f, 1f, Ink.Blue)
    st.dot(232f, row, 15f, 1f, Ink.Pink)
    st.dot(272f, row, 15f, 1f, Ink.Paper)
    st.rainbow(328f, row, alpha = 1f)
}

/**
 * steady over 0.20–0.34 swaps the chat for the editor. draw over 0.38–0.88 reveals two inks at
 * once.
 */
fun live(st: Stage) {
    val steady = st.ramp(0.20f, 0.34f)
    val draw = st.ramp(0.38f, 0.88f)
    // show values 0 and 1 give tremble 0.6 and 1, so the outline never drops below 0.6 of other.
    val tremble = st.show(0.00f, 0.10f, 0.12f, 0.22f) * 0.4f + 0.6f
    val other = 1f - steady
    chatChrome(st, other)
    chatCard(st, 186f, 68f, 2, other)
    chatCard(st, 16f, 291f, 1, other)
    chatCard(st, 186f, 291f, 3, other)
    chatCard(st, 16f, 514f, 2, other)
    chatCard(st, 186f, 514f, 1, other)
    fab(st, 311f, 647f, 0f, other)
    // The first card is drawn here as its own note with an outline and a pill, not through
    // chatCard.
    st.note(16f, 68f, 158f, 211f, kind = 1, alpha = other)
    st.outline(16f, 68f, 158f, 211f, 8f, Ink.Moss, 4f, tremble * other)
    st.fill(45f, 232f, 100f, 34f, 17f, other, Ink.Moss)
    st.line(75f, 249f, 115f, 249f, 8f, other, Ink.Dark)
    bands(st, steady)
    commentsButton(st, steady)
    centreTool(st, 633f, Ink.Blue, steady)
    st.fill(0f, 87f, 360f, 478f, 8f, steady, Ink.Paper)
    ink(draw, steady, 0, Ink.Blue, st)
    ink(draw, steady, 2, Ink.Pink, st)
    // A pink dot follows the head of mark 2 and fades out over 0.88–0.94.
    st.dot(st.markX(2, draw), st.markY(2, draw), 13f, (1f - st.ramp(0.88f, 0.94f)) * steady, Ink.Pink)
    st.finger(st.markX(0, draw), st.markY(0, draw), st.ramp(0.34f, 0.38f),
        st.show(0.34f, 0.38f, 0.88f, 0.94f))
    // This finger rests on the pill at (95,250) before steady finishes.
    st.finger(95f, 250f, st.show(0.13f, 0.17f, 0.20f, 0.24f), st.show(0.03f, 0.10f, 0.24f, 0.30f))
}

/**
 * Mirror of the arrow in bands, pointing right from (344,24).
 */
fun nextArrow(st: Stage, alpha: Float) {
    st.line(320f, 24f, 344f, 24f, 5f, alpha, Ink.Moss)
    st.line(344f, 24f, 334f, 14f, 5f, alpha, Ink.Moss)
    st.line(344f, 24f, 334f, 34f, 5f, alpha, Ink.Moss)
}

/**
 * chatNew and tileUp fade the whole sheet in with one alpha.
 */
fun noteCard(st: Stage, alpha: Float) {
    overlayCard(st, 270f, 320f, alpha)
    st.line(36f, 300f, 150f, 300f, 11f, alpha, Ink.Text)
    cardRow(st, 350f, Ink.Blue, alpha)
    cardRow(st, 412f, Ink.Green, alpha)
    cardRow(st, 474f, Ink.Gold, alpha)
    st.fill(34f, 524f, 28f, 36f, 3f, alpha, Ink.Paper)
    st.line(76f, 542f, 220f, 542f, 8f, alpha, Ink.Text)
    st.dot(306f, 542f, 15f, alpha, Ink.Paper)
    st.ring(306f, 542f, 15f, Ink.Moss, 3f, alpha)
}

fun overlayCard(st: Stage, top: Float, height: Float, alpha: Float) {
    st.fill(16f, top, 328f, height, 20f, alpha, Ink.Surface)
    st.outline(16f, top, 328f, height, 20f, Ink.Line, 1.5f, alpha)
}

fun paper(st: Stage) {
    // color is passed by name, so the other parameters keep their defaults.
    st.fill(0f, 87f, 360f, 478f, 8f, color = Ink.Paper)
}

fun photoBlobs(st: Stage, alpha: Float) {
    st.blob(50f, 170f, 130f, 150f, Ink.Pink, alpha)
    st.blob(200f, 330f, 110f, 120f, Ink.Gold, alpha)
}

/**
 * Edge it joins the vertices at it * 360 / sides plus angle, converted from degrees to radians, on
 * radius 6.5. With 6 sides and angle 0, the first edge joins 0° and 60°. The last edge returns to
 * 360°, which closes the shape; sides 0 draws nothing.
 */
fun regularIcon(st: Stage, cx: Float, cy: Float, sides: Int, angle: Float) {
    repeat(sides) {
        val a = (it * 360f / sides + angle) * PI.toFloat() / 180f
        val b = ((it + 1) * 360f / sides + angle) * PI.toFloat() / 180f
        st.line(cx + cos(a) * 6.5f, cy + sin(a) * 6.5f, cx + cos(b) * 6.5f, cy + sin(b) * 6.5f, 1.5f, 1f,
            Ink.Text)
    }
}

fun shutter(st: Stage, alpha: Float) {
    st.dot(180f, 633f, 36f, alpha, Ink.Dark)
    st.ring(180f, 633f, 34f, Ink.Moss, 4f, alpha)
    st.dot(180f, 633f, 27f, alpha, Ink.Text)
}

/**
 * yr is the alpha for both the disc and the size-9 glyph.
 */
fun sideGlyph(x: Float, yr: Float, kind: Int, tint: Color, st: Stage) {
    st.dot(x, 633f, 22f, yr, Ink.Surface)
    glyph(st, kind, x, 633f, 9f, tint, yr)
}

/**
 * Passing 1 - reach and reach cross-fades the two sprout drawings. The confetti ring grows from 30
 * to 52 as it fades.
 */
fun streak(st: Stage) {
    val reach = st.ramp(0.42f, 0.50f)
    val confetti = st.show(0.30f, 0.40f, 0.44f, 0.56f)
    homeChrome(st, 1f)
    homeTiles(st, 1f)
    fab(st, 312f, 645f, 0f, 1f)
    st.fill(33f, 73f, 52f, 26f, 13f, 1f, Ink.Dark)
    st.sprout(1f - reach, Ink.Muted)
    st.sprout(reach, Ink.Moss)
    st.line(62f, 86f, 75f, 86f, 6f, 1f, Ink.Text)
    st.ring(59f, 86f, Stage.lerp(30f, 52f, confetti), Ink.Moss, 4f, confetti)
    val px = Stage.lerp(160f, 60f, st.ramp(0.10f, 0.34f))
    val py = Stage.lerp(240f, 90f, st.ramp(0.10f, 0.34f))
    st.finger(px, py, st.show(0.34f, 0.40f, 0.46f, 0.52f), st.show(0.06f, 0.14f, 0.54f, 0.62f))
}

fun tile(st: Stage, xa: Float, ya: Float, kind: Int, alpha: Float) {
    st.note(xa, ya, 150f, 200f, kind, alpha)
    // The footer covers the tile's last 30 units, and both strokes sit on its centre line, ya +
    // 185.
    st.fill(xa, ya + 170f, 150f, 30f, 2f, alpha * 0.45f, Ink.Dark)
    st.line(xa + 14f, ya + 185f, xa + 62f, ya + 185f, 7f, alpha, Ink.Text)
    st.line(xa + 122f, ya + 185f, xa + 136f, ya + 185f, 7f, alpha, Ink.Text)
}

/**
 * lift outlines all six grid slots. carry moves the tile from (25,65) to (185,275), and drop ends
 * the enlargement.
 */
fun tileCarry(st: Stage) {
    val lift = st.ramp(0.18f, 0.28f)
    val carry = st.ramp(0.30f, 0.72f)
    val drop = st.ramp(0.74f, 0.80f)
    homeChrome(st, 1f)
    st.outline(25f, 65f, 150f, 200f, 8f, Ink.Line, 2f, lift)
    st.outline(185f, 65f, 150f, 200f, 8f, Ink.Line, 2f, lift)
    st.outline(25f, 275f, 150f, 200f, 8f, Ink.Line, 2f, lift)
    st.outline(185f, 275f, 150f, 200f, 8f, Ink.Line, 2f, lift)
    st.outline(25f, 485f, 150f, 200f, 8f, Ink.Line, 2f, lift)
    st.outline(185f, 485f, 150f, 200f, 8f, Ink.Line, 2f, lift)
    tile(st, 185f, 65f, 2, 0.5f)
    tile(st, 25f, 275f, 1, 0.5f)
    tile(st, 25f, 485f, 3, 0.5f)
    fab(st, 312f, 645f, 0f, 1f)
    val tx = Stage.lerp(25f, 185f, carry)
    val ty = Stage.lerp(65f, 275f, carry)
    // Scale peaks at 1.06 while lifted and returns to 1 on drop, around the tile's centre (tx+75,
    // ty+100).
    st.scaled(1f + 0.06f * lift * (1f - drop), tx + 75f, ty + 100f) {
        tile(st, tx, ty, 3, 1f)
    }
    st.dot(tx + 132f, ty + 18f, 9f, drop, Ink.Moss)
    st.finger(tx + 75f, ty + 105f, st.ramp(0.06f, 0.12f) * (1f - drop),
        st.show(0.01f, 0.07f, 0.80f, 0.88f))
}

fun tileDown(st: Stage) {
    val pressed = st.ramp(0.16f, 0.50f)
    val retired = st.ramp(0.58f, 0.78f)
    val other = 1f - retired
    homeChrome(st, other)
    tile(st, 185f, 65f, 2, other)
    tile(st, 25f, 275f, 1, other)
    tile(st, 185f, 275f, 3, other)
    tile(st, 25f, 485f, 2, other)
    fab(st, 312f, 645f, 0f, other)
    bands(st, st.ramp(0.72f, 0.84f))
    commentsButton(st, st.ramp(0.72f, 0.84f))
    centreTool(st, 633f, Ink.Blue, st.ramp(0.72f, 0.84f))
    val ex = Stage.lerp(25f, 0f, retired)
    // The note's y goes 65→161 with pressed, then to 87 with retired. The chevron and finger add
    // the same pressed * 96.
    val ey = Stage.lerp(65f + pressed * 96f, 87f, retired)
    st.note(ex, ey, Stage.lerp(150f, 360f, retired), Stage.lerp(200f, 478f, retired), kind = 3)
    st.chevron(100f, pressed * 96f + 45f, st.show(0.16f, 0.24f, 0.52f, 0.60f),
        dir = 1, Ink.Moss)
    st.finger(100f, pressed * 96f + 170f, st.ramp(0.08f, 0.16f),
        st.show(0.02f, 0.10f, 0.50f, 0.58f))
}

fun tileHold(st: Stage) {
    val rise = st.ramp(0.10f, 0.38f)
    val shimmer = st.show(0.38f, 0.46f, 0.58f, 0.64f)
    val shake = st.ramp(0.38f, 0.46f)
    val grab = st.ramp(0.62f, 0.86f)
    // grab grows the note from 150 by 200 to 310 by 410, the page-note size in homePages, with its
    // corner kept at (25,65).
    val grabX = grab * 160f
    val width = grabX + 150f
    val grabY = grab * 210f
    val height = grabY + 200f
    val shared = 1f - grab
    homeChrome(st, 1f)
    val ghost = 0.35f * shared
    tile(st, 185f, 65f, 2, ghost)
    tile(st, 25f, 275f, 1, ghost)
    tile(st, 185f, 275f, 3, ghost)
    // This tile and the fab stay at 0.35 instead of fading with shared.
    tile(st, 25f, 485f, 2, 0.35f)
    fab(st, 312f, 645f, 0f, 0.35f)
    st.note(25f, 65f, width, height, kind = 3)
    // The note starts at (25,65), so width + 25 and height + 65 are its right and bottom edges.
    st.ring(25f, 65f, 12f, Ink.Moss, 5f, shake)
    st.ring(width + 25f, 65f, 12f, Ink.Moss, 5f, shake)
    st.ring(25f, height + 65f, 12f, Ink.Moss, 5f, shake)
    st.ring(width + 25f, height + 65f, 12f, Ink.Moss, 5f, shake)
    st.fill(33f, 275f, 190f, 156f, 12f, shimmer, Ink.Surface)
    st.line(50f, 310f, 150f, 310f, 8f, shimmer, Ink.Text)
    st.line(50f, 354f, 186f, 354f, 8f, shimmer, Ink.Text)
    st.line(50f, 398f, 170f, 398f, 8f, shimmer, Ink.Danger)
    st.ring(100f, 65f + 100f, 44f, 5f, 1f - shake, rise, Ink.Moss)
    val slide = st.ramp(0.48f, 0.60f)
    // The finger slides by (75,100), then adds grabX and grabY, keeping its place relative to the
    // growing corner.
    val px = Stage.lerp(100f, 175f, slide) + grabX
    val py = Stage.lerp(165f, 265f, slide) + grabY
    st.finger(px, py, if (st.t < 0.46f) st.ramp(0.06f, 0.10f) else st.ramp(0.56f, 0.62f),
        st.show(0.01f, 0.07f, 0.88f, 0.95f))
}

/**
 * dim slides the tile at (25,275) up by 96, with chevron and finger moved the same amount. fill
 * fades that tile out and dims the rest to 0.35.
 */
fun tileUp(st: Stage) {
    val dim = st.ramp(0.16f, 0.50f)
    val fill = st.ramp(0.58f, 0.76f)
    val other = 1f - 0.65f * fill
    homeChrome(st, other)
    tile(st, 25f, 65f, 3, other)
    tile(st, 185f, 65f, 2, other)
    tile(st, 185f, 275f, 3, other)
    tile(st, 25f, 485f, 2, other)
    fab(st, 312f, 645f, 0f, other)
    tile(st, 25f, 275f - dim * 96f, 1, 1f - fill)
    st.chevron(100f, 250f - dim * 96f, st.show(0.16f, 0.24f, 0.52f, 0.60f),
        dir = 0, Ink.Moss)
    noteCard(st, fill)
    st.finger(100f, 400f - dim * 96f, st.ramp(0.08f, 0.16f),
        st.show(0.02f, 0.10f, 0.50f, 0.58f))
}

fun toolRow(st: Stage, top: Float, tint: Color, alpha: Float) {
    st.fill(16f, top, 328f, 52f, 12f, alpha, Ink.Band)
    st.dot(46f, top + 26f, 14f, alpha, tint)
    st.line(72f, top + 26f, 130f, top + 26f, 8f, alpha, Ink.Text)
    // Mark 0 is previewed in a 120 by 70 box at depth 4.
    st.mark(0, 145f, top + 12f, 120f, 70f, tint, 4f, 1f, alpha)
    st.line(300f, top + 20f, 326f, top + 20f, 3f, alpha, Ink.Muted)
    st.line(300f, top + 32f, 326f, top + 32f, 3f, alpha, Ink.Muted)
}

fun wheelTurn(st: Stage) {
    val show = st.ramp(0.14f, 0.50f)
    val press = st.show(0.74f, 0.78f, 0.82f, 0.86f)
    canvasScreen(st)
    ink(1f, 1f, 0, Ink.Blue, st)
    // The wheel scrolls by -1 over 0.14–0.50 and by another -1 over 0.80–0.92, one 64-unit slot
    // each time.
    val roll = -show - st.ramp(0.80f, 0.92f)
    st.moved(0f, 0f) {
        sheetFan(st, 1f, 1f, roll)
    }
    // Slot 1 is at 180 + 64 * (1 - show), so lerp(244, 180, show) keeps the finger on it.
    val px = Stage.lerp(244f, 180f, show)
    val pocket = st.ramp(0.06f, 0.12f) * (1f - st.ramp(0.50f, 0.56f))
    st.finger(px, 642f, pocket, st.show(0.01f, 0.08f, 0.54f, 0.62f))
    // The press window 0.74–0.86 overlaps the second scroll starting at 0.80.
    st.finger(244f, 642f, press,
        st.show(0.64f, 0.72f, 0.88f, 0.96f))
}

fun widget(st: Stage) {
    val parked = st.ramp(0.20f, 0.62f)
    st.fill(0f, 0f, 360f, 694f, 0f, 1f, Ink.Surface)
    val spots = listOf(28f to 60f, 108f to 60f, 196f to 60f, 276f to 60f,
        28f to 590f, 108f to 590f, 196f to 590f, 276f to 590f)
    // Eight 56-unit squares in two rows of four, at y 60 and 590.
    for ((a, b) in spots) st.fill(a, b, 56f, 56f, 14f, 1f, Ink.Line)
    // The outline marks the parking spot (90,200) and fades as the note arrives there.
    st.outline(90f, 200f, 180f, 240f, 16f, Ink.Moss, 3f, 1f - parked)
    val wx = Stage.lerp(170f, 90f, parked)
    val wy = Stage.lerp(360f, 200f, parked)
    st.note(wx, wy, 180f, 240f, kind = 3, alpha = st.ramp(0.04f, 0.14f))
    val tapped = st.ramp(0.10f, 0.18f)
    // The finger stays 90 right and 130 down from the note's corner, fading out after it parks.
    st.finger(wx + 90f, wy + 130f, tapped * (1f - st.ramp(0.62f, 0.68f)),
        st.show(0.04f, 0.12f, 0.68f, 0.76f))
}

// Tool wheel above the bottom band; rise fades it in, scroll shifts the tools sideways.
fun sheetFan(stage: Stage, rise: Float, alpha: Float, scroll: Float) {
    // emerge reaches 1 at rise 0.25; fanRows and wheelTurn pass rise 1.
    val emerge = (rise * 4f).coerceIn(0f, 1f)
    stage.dome(emerge)
    val containerAlpha = emerge * 0.5f
    stage.arc(16f, 545f, 344f, 505f, 1f, containerAlpha, Ink.Moss)
    stage.arc(16f, 592f, 344f, 552f, 1f, containerAlpha, Ink.Moss)
    // The edge parts also take the caller's alpha: fanRows passes 0 and wheelTurn 1.
    val edgeAlpha = alpha * emerge
    stage.swatches(0f, edgeAlpha)
    stage.arc(44f, 556f, 320f, 527f, 8f, edgeAlpha, Ink.Muted)
    stage.arc(43f, 605f, 322f, 567f, 8f, edgeAlpha, Ink.Text)
    stage.dot(121f, Stage.arcY(121f), 11f, edgeAlpha, Ink.Text)
    stage.dot(318f, 603f, 11f, edgeAlpha, Ink.Text)
    // Same slot layout as glyphFan, but each slot shows a tool stroke about 0.85 of its radius
    // long, with an ink dot at the lower-left tip.
    for (index in -4..6) {
        val distance = index + scroll
        val separation = kotlin.math.abs(distance)
        val centre = distance * 64f + 180f
        val centreY = kotlin.math.min(separation, 2f) * 7.5f + 633f
        val orbit = Stage.lerp(32f, 22f, kotlin.math.min(separation, 2f) / 2f)
        stage.dot(centre, centreY, orbit, emerge, Ink.Surface)
        val offset = orbit * 0.3f
        val tipX = centre - offset
        val tipY = centreY + offset
        stage.line(tipX, tipY, centre + offset, centreY - offset, 0.14f * orbit, emerge, Ink.Text)
        // (index + 8) % 5 stays in 0..4 for index -4 to 6. Index -4 gives 4, index 0 gives 3 and
        // index 6 gives 4.
        stage.dot(tipX, tipY, orbit * 0.12f, emerge, Stage.toolInks[(index + 8) % 5])
        stage.ring(centre, centreY, 36f, Ink.Moss, 4f,
            (1f - separation).coerceIn(0f, 1f) * emerge)
    }
}
