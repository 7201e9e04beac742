package app.pritanix.data.gif

/**
 * Builds one GIF colour table from sampled frames: colours are counted by their 15-bit key, and
 * the counted keys are cut at their median, along the channel that spans most, into at most 256
 * boxes; each box gives the average of its colours. Keys seen fewer than [minHits] times are left out.
 */
internal class GifPaletteBuilder(private val minHits: Int) {
    private val hits = IntArray(32768)

    /** Counts every [step]-th pixel of [pixels] (ARGB). */
    fun sample(pixels: IntArray, step: Int) {
        for (index in pixels.indices step step) {
            val colour = pixels[index]
            hits[((colour shr 19 and 31) shl 10) or ((colour shr 11 and 31) shl 5) or (colour shr 3 and 31)]++
        }
    }

    fun build(): GifPalette {
        val keys = (0 until 32768).filter { hits[it] > 0 && hits[it] >= minHits }
        if (keys.isEmpty()) return GifPalette(intArrayOf(0xFFFFFF))
        val boxes = mutableListOf(keys)
        while (boxes.size < 256) {
            // The box and channel (0 red, 1 green, 2 blue) with the widest span of values.
            var widest = -1
            var channel = 0
            var span = 0
            boxes.forEachIndexed { index, box ->
                for (c in 0..2) {
                    val values = box.map { it shr (10 - c * 5) and 31 }
                    val range = values.max() - values.min()
                    if (range > span) {
                        widest = index
                        channel = c
                        span = range
                    }
                }
            }
            if (widest < 0) break
            @Suppress("UNCHECKED_CAST")
            val sorted = boxes[widest].sortedWith(GifPaletteSplitComparator(channel) as Comparator<Int>)
            // The cut falls where half the box's pixels lie on each side, keeping both halves non-empty.
            val half = sorted.sumOf { hits[it] } / 2
            var seen = 0
            var cut = 0
            while (cut < sorted.size - 1 && seen + hits[sorted[cut]] <= half) seen += hits[sorted[cut++]]
            if (cut == 0) cut = 1
            boxes[widest] = sorted.subList(0, cut)
            boxes.add(sorted.subList(cut, sorted.size))
        }
        val colours = boxes.map { box ->
            var weight = 0L
            val sums = LongArray(3)
            for (key in box) {
                weight += hits[key]
                for (c in 0..2) sums[c] += (key shr (10 - c * 5) and 31).toLong() * hits[key]
            }
            // Each 5-bit average widened to 8 bits.
            val (red, green, blue) = sums.map { (it / weight).toInt().let { v -> v shl 3 or (v shr 2) } }
            (red shl 16) or (green shl 8) or blue
        }
        return GifPalette(colours.toIntArray())
    }
}
