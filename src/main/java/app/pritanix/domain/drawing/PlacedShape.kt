package app.pritanix.domain.drawing

/**
 * A shape placed on the board.
 *
 * @property kind Which shape this is.
 * @property argb The shape's color.
 * @property strokeWidth Line thickness, > 0.
 * @property corner The corner rounding in `[0, 1]`.
 */
data class PlacedShape(
    val kind: ShapeKind,
    val argb: Int,
    val strokeWidth: Float,
    val corner: Float,
) {
    /**
     * These checks also apply to of(), whose clamping keeps any finite positive width and any
     * corner within them.
     */
    init {
        require(strokeWidth > 0f) { "A shape's line must have a thickness." }
        require(corner in 0f..1f) { "A shape's corner must be between 0 and 1." }
    }

    companion object {
        /**
         * Recovers a shape from untrusted stored values, or null when they can't describe one.
         * The stroke width is capped at 0.3 and a non-finite corner becomes 0.
         */
        fun of(strokeWidth: Float, corner: Float, kindIndex: Int, argb: Int): PlacedShape? {
            // kindIndex is one-based, so 0 or anything past the last entry gives null.
            val kind = ShapeKind.entries.getOrNull(kindIndex - 1) ?: return null
            // Non-finite or non-positive widths are rejected rather than clamped, because no clamp
            // gives a meaningful thickness and init would throw on them.
            if (!strokeWidth.isFinite() || strokeWidth <= 0f) return null
            return PlacedShape(
                kind = kind,
                argb = argb,
                strokeWidth = strokeWidth.coerceAtMost(0.3f),
                corner = corner.takeIf(Float::isFinite)?.coerceIn(0f, 1f) ?: 0f,
            )
        }
    }
}
