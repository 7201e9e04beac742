package app.pritanix.feature.canvas

import kotlin.math.roundToInt

internal object MaskEdge {
    /**
     * [mask] (one alpha a pixel, row after row, [width] by [height]) grown outward by [grow]
     * pixels: each pixel takes the largest alpha within [grow] of it along both axes. A grow
     * under half a pixel gives an unchanged copy.
     */
    fun apply(grow: Float, width: Int, height: Int, mask: ByteArray): ByteArray {
        val radius = grow.roundToInt()
        if (radius <= 0 || width <= 0 || height <= 0) return mask.copyOf()
        val across = ByteArray(mask.size)
        val line = IntArray(maxOf(width, height))
        val out = IntArray(maxOf(width, height))
        for (y in 0 until height) {
            for (x in 0 until width) line[x] = mask[y * width + x].toInt() and 0xFF
            widest(line, width, radius, out)
            for (x in 0 until width) across[y * width + x] = out[x].toByte()
        }
        val grown = ByteArray(mask.size)
        for (x in 0 until width) {
            for (y in 0 until height) line[y] = across[y * width + x].toInt() and 0xFF
            widest(line, height, radius, out)
            for (y in 0 until height) grown[y * width + x] = out[y].toByte()
        }
        return grown
    }

    /** Sliding maximum over [radius] either side of each of the first [count] values. */
    private fun widest(values: IntArray, count: Int, radius: Int, out: IntArray) {
        val queue = IntArray(count)
        var head = 0
        var tail = 0
        var next = 0
        for (i in 0 until count) {
            // Take in every index up to i + radius, keeping the queue's values falling.
            while (next < count && next <= i + radius) {
                while (tail > head && values[queue[tail - 1]] <= values[next]) tail--
                queue[tail++] = next
                next++
            }
            while (queue[head] < i - radius) head++
            out[i] = values[queue[head]]
        }
    }
}
