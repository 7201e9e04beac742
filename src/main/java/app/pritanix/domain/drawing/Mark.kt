package app.pritanix.domain.drawing

/**
 * One mark in a drawing: a stroke, a region fill, an image sticker or a style edit.
 *
 * All kinds are held in one list so that they can be ordered among each other.
 */
sealed interface Mark {

    /**
     * A stroke (see [Stroke]). Equality compares the wrapped stroke, as it does for every kind.
     */
    data class Ink(val stroke: Stroke) : Mark

    /** A filled region (see [RegionFill]). */
    data class Fill(val fill: RegionFill) : Mark

    /** A bitmap sticker (see [Sticker]). */
    data class Image(val sticker: Sticker) : Mark

    /** A change of style applied to the drawing (see [StyleEdit]). */
    data class Restyle(val edit: StyleEdit) : Mark
}

/** The id of whichever payload the mark carries. */
val Mark.id: String
    get() = when (this) {
        is Mark.Ink -> stroke.strokeId
        is Mark.Image -> sticker.stickerId
        is Mark.Fill -> fill.fillId
        is Mark.Restyle -> edit.editId
    }

/**
 * Rebuilds one mark sequence from the per-kind lists. If [order] accounts for every stored mark it
 * interleaves them: order [STROKE, FILL, STROKE] with two strokes and one fill gives Ink(s0),
 * Fill(f0), Ink(s1). Otherwise, even for one extra stroke, the whole order is discarded and the
 * marks are stacked kind by kind: stickers, then fills, then strokes, then restyles.
 */
fun marksOf(
    strokes: List<Stroke>,
    stickers: List<Sticker>,
    order: List<EditKind>,
    fills: List<RegionFill>,
    styles: List<StyleEdit>,
): ArrayList<Mark> {
    val trusted = order.count { it == EditKind.STROKE } == strokes.size &&
        order.count { it == EditKind.STICKER } == stickers.size &&
        order.count { it == EditKind.FILL } == fills.size &&
        order.count { it == EditKind.STYLE } == styles.size
    if (!trusted) {
        val marks = ArrayList<Mark>(stickers.size + fills.size + strokes.size + styles.size)
        stickers.mapTo(marks) { Mark.Image(it) }
        fills.mapTo(marks) { Mark.Fill(it) }
        strokes.mapTo(marks) { Mark.Ink(it) }
        styles.mapTo(marks) { Mark.Restyle(it) }
        return marks
    }
    // Each index advances only on its own kind, so the n-th STROKE entry takes strokes[n].
    var stroke = 0
    var sticker = 0
    var fill = 0
    var style = 0
    return order.mapTo(ArrayList(order.size)) { kind ->
        when (kind) {
            EditKind.STROKE -> Mark.Ink(strokes[stroke++])
            EditKind.STICKER -> Mark.Image(stickers[sticker++])
            EditKind.FILL -> Mark.Fill(fills[fill++])
            EditKind.STYLE -> Mark.Restyle(styles[style++])
        }
    }
}

/** The kind of each mark, in order: the inverse of [marksOf] together with the extractors below. */
fun List<Mark>.order(): ArrayList<EditKind> =
    mapTo(ArrayList(size)) {
        when (it) {
            is Mark.Ink -> EditKind.STROKE
            is Mark.Image -> EditKind.STICKER
            is Mark.Fill -> EditKind.FILL
            is Mark.Restyle -> EditKind.STYLE
        }
    }

/** The strokes of the ink marks, in order. */
fun List<Mark>.strokes(): ArrayList<Stroke> = filterIsInstance<Mark.Ink>().mapTo(ArrayList()) { it.stroke }

/** The stickers of the image marks, in order. */
fun List<Mark>.stickers(): ArrayList<Sticker> = filterIsInstance<Mark.Image>().mapTo(ArrayList()) { it.sticker }

/** The fills of the fill marks, in order. */
fun List<Mark>.fills(): ArrayList<RegionFill> = filterIsInstance<Mark.Fill>().mapTo(ArrayList()) { it.fill }

/** The edits of the restyle marks, in order. */
fun List<Mark>.styles(): ArrayList<StyleEdit> = filterIsInstance<Mark.Restyle>().mapTo(ArrayList()) { it.edit }
