package app.pritanix.domain.drawing

/**
 * Replays a finished drawing the way it was made. [marks] is the drawing; the strokes inside are
 * walked prefix by prefix, so whatever scrubs to a fraction of it sees an inked line *growing*,
 * a sticker arriving in its turn.
 */
class DrawingReplay(val marks: ArrayList<Mark>) {
    /**
     * Ink as a share of the whole drawing, not a share of its marks. A dab is one mark and a line
     * fifty; scrubbing by mark count would pause for ages inside a curve yet race through several
     * dabs.
     */
    val weights: ArrayList<Int> = ArrayList(marks.map { mark ->
        when (mark) {
            is Mark.Ink -> mark.stroke.points.size.coerceAtLeast(1)
            else -> 12
        }
    })

    val total: Int = weights.sum().coerceAtLeast(1)

    /** Everything before the part in progress, and that part grown so far. */
    fun frame(fraction: Float): Frame {
        // Example: weights [12, 8] (a sticker, then an eight-point line) give total 20; fraction
        // 0.75 yields 15, so the sticker completes and three points grow.
        var remaining = (fraction.coerceIn(0f, 1f) * total).toInt()
        var completed = 0
        var growing: Mark? = null
        for (i in marks.indices) {
            if (remaining < weights[i]) {
                growing = marks[i]
                break
            }
            remaining -= weights[i]
            completed = i + 1
        }
        // Only when every weight is used up, as at fraction 1, is the whole drawing shown.
        if (growing == null) return Frame(marks, null)
        // A sticker, or a line with no points reached yet, shows nothing growing.
        val partial = (growing as? Mark.Ink)?.stroke?.takeIf { remaining != 0 }
            ?.let { stroke -> stroke.copy(points = stroke.points.take(remaining)) }
        return Frame(marks.subList(0, completed), partial)
    }

    data class Frame(val completed: List<Mark>, val growing: Stroke?)
}
