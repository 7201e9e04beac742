package app.pritanix.domain.drawing

/**
 * The fonts text stickers are written in. [TextFonts] picks each font's file by ordinal and
 * revisions store `ordinal + 1`, so the order is fixed.
 */
enum class TextFont {
    CLASSIC,
    BOLD,
    MODERN,
    ELEGANT,
    TYPEWRITER,
    SCRIPT,
    HANDWRITTEN,
    NEAT,
    ROUNDED,
    PLAYFUL,
    POSTER,
    PIXEL,
    SKETCH,
    BLOCK,
    RETRO;

    companion object {
        /**
         * Builds a ten-slot row from [existing] (sorted and cut to ten when longer, padded with
         * empty `null` slots when shorter) and puts the opaque form of [color] into the first
         * empty slot, unless the row already holds it or has no empty slot.
         */
        fun withColour(color: Int, existing: List<Int?>): ArrayList<Int?> {
            // Alpha is forced to 0xFF so the duplicate check matches the opaque form.
            val opaque = color or 0xFF000000.toInt()
            // Only a row longer than ten is sorted (colours before empty slots) before the cut.
            val grid = ArrayList<Int?>((if (existing.size > 10) existing.sortedBy { it == null } else existing).take(10))
            repeat(maxOf(0, 10 - existing.size)) { grid.add(null) }
            val free = grid.indexOf(null)
            if (opaque in grid || free < 0) return grid
            return ArrayList(grid).also { it[free] = opaque }
        }
    }
}
