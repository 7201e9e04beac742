package app.pritanix.domain.drawing

/** A sticker image together with its pixel dimensions. */
data class StickerImage(
    val imageId: String,
    val widthPx: Int,
    val heightPx: Int,
) {
    /**
     * Zero or negative sizes are rejected, so every instance has real dimensions.
     */
    init {
        require(widthPx > 0 && heightPx > 0) { "Sticker dimensions must be positive." }
    }
}
