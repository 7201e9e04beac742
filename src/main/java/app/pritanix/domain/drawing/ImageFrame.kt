package app.pritanix.domain.drawing

/**
 * An image's frame: a band of colour round its border, with its own rounding and [FrameStyle].
 *
 * [argb] is the band's colour; `null` means there is no band.
 * [width] is the band's width as a fraction of the image, between 0 and 0.25.
 * [corner] is the frame's rounding, between 0 and 1.
 */
data class ImageFrame(
    val argb: Int? = null,
    val width: Float = 0f,
    val corner: Float = 0f,
    val style: FrameStyle = FrameStyle.PLAIN,
) {

    /**
     * Out-of-range values throw IllegalArgumentException, and so does NaN, because it is in no
     * range. Stored values should go through [of].
     */
    init {
        require(width in 0f..0.25f) { "A frame's width must be between 0 and 0.25." }
        require(corner in 0f..1f) { "A frame's corner must be between 0 and 1." }
    }

    /** Whether there is anything to paint: a coloured band with a width, or a rounded corner. */
    val isVisible: Boolean get() = argb != null && width > 0f || corner > 0f

    /**
     * How far below the element the frame's paint reaches: a polaroid with a border has a deeper
     * bottom edge than the other sides.
     */
    val bottomReach: Float get() {
        // A polaroid without a band reaches no further than any other style.
        if (style == FrameStyle.POLAROID && hasBorder) return 3.5f
        return 1f
    }

    /** Whether there is a band of colour to put in it, to a [width] that could hold one. */
    val hasBorder: Boolean get() = argb != null && width > 0f

    companion object {
        /** The widest a frame's band may be, as a fraction of the image. */
        private const val MAX_WIDTH = 0.25f

        /**
         * A frame from stored values. Non-finite lengths become 0, lengths are clamped to their
         * ranges and an unknown style index falls back to [FrameStyle.PLAIN]. Returns `null` when
         * the resulting frame would not be visible.
         */
        fun of(argb: Int?, width: Float, corner: Float, index: Int): ImageFrame? {
            // NaN or infinite values become 0 rather than being clamped, so Infinity gives 0, not
            // 0.25. A finite 0.4 gives 0.25 and -1 gives 0.
            val width = width.takeIf { it.isFinite() }?.coerceIn(0f, MAX_WIDTH) ?: 0f
            val corner = corner.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0f
            // A negative index, or one past the last entry, falls back to PLAIN.
            val style = FrameStyle.entries.getOrNull(index) ?: FrameStyle.PLAIN
            // A colour with zero width and no rounding gives null. Rounding alone is still kept.
            return ImageFrame(argb, width, corner, style).takeIf(ImageFrame::isVisible)
        }
    }
}
