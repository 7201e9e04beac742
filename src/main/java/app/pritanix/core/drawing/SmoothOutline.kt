package app.pritanix.core.drawing

import android.graphics.Path
import app.pritanix.domain.drawing.FillOutline

/** The fill's outline in grid space, traced along the cell edges between covered and uncovered
 *  cells and rounded at its turns, within a cell; null when the fill covers no cell. Outer edges
 *  run clockwise and holes the other way, so the winding rule fills exactly the covered cells. */
internal fun smoothPathOf(layers: RegionFillPainter.Layers): Path? {
    val fill = layers.fill
    val w = fill.gridWidth
    val h = fill.gridHeight
    fun covered(x: Int, y: Int) = x in 0 until w && y in 0 until h && fill.covers(y * w + x)
    // Corners are numbered y * (w + 1) + x; each boundary edge goes from one corner to the next.
    val stride = w + 1
    val next = HashMap<Int, MutableList<Int>>()
    fun edge(x0: Int, y0: Int, x1: Int, y1: Int) {
        next.getOrPut(y0 * stride + x0) { ArrayList(1) }.add(y1 * stride + x1)
    }
    for (y in 0 until h) for (x in 0 until w) {
        if (!covered(x, y)) continue
        if (!covered(x, y - 1)) edge(x, y, x + 1, y)
        if (!covered(x + 1, y)) edge(x + 1, y, x + 1, y + 1)
        if (!covered(x, y + 1)) edge(x + 1, y + 1, x, y + 1)
        if (!covered(x - 1, y)) edge(x, y + 1, x, y)
    }
    if (next.isEmpty()) return null
    val path = Path().apply { fillType = Path.FillType.WINDING }
    while (next.isNotEmpty()) {
        val start = next.keys.first()
        val loop = ArrayList<Int>()
        var corner = start
        do {
            loop.add(corner)
            val outs = next[corner] ?: break
            val to = outs.removeAt(outs.size - 1)
            if (outs.isEmpty()) next.remove(corner)
            corner = to
        } while (corner != start)
        // Straight runs keep only their ends, so the rounding bends at the turns alone.
        val turns = loop.filterIndexed { i, c ->
            val prev = loop[(i + loop.size - 1) % loop.size]
            val after = loop[(i + 1) % loop.size]
            (c - prev) != (after - c)
        }.ifEmpty { loop }
        fun px(c: Int) = (c % stride).toFloat()
        fun py(c: Int) = (c / stride).toFloat()
        // Each turn is rounded within one cell of it: one-cell steps still curve through their
        // midpoints, longer runs stay straight up to their ends, so a rectangle keeps its corners.
        val xy = turns.flatMap { listOf(it % stride, it / stride) }.toIntArray()
        fun reach(i: Int, j: Int) = minOf(0.5f, 1f / FillOutline.`smoothed$length`(xy, i, j))
        fun ax(i: Int, j: Int) = px(turns[i]) + (px(turns[j]) - px(turns[i])) * reach(i, j)
        fun ay(i: Int, j: Int) = py(turns[i]) + (py(turns[j]) - py(turns[i])) * reach(i, j)
        path.moveTo(ax(0, turns.size - 1), ay(0, turns.size - 1))
        for (i in turns.indices) {
            val p = (i + turns.size - 1) % turns.size
            val n = (i + 1) % turns.size
            path.lineTo(ax(i, p), ay(i, p))
            path.quadTo(px(turns[i]), py(turns[i]), ax(i, n), ay(i, n))
        }
        path.close()
    }
    return path
}
