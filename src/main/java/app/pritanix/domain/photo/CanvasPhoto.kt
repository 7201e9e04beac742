/*
 * Describes a photo by id and pixel size, and rejects zero or negative dimensions when it is
 * built.
 */
package app.pritanix.domain.photo

data class CanvasPhoto(
    val photoId: String,
    val widthPx: Int,
    val heightPx: Int,
    val isPaper: Boolean,
) {
    init {
        require(widthPx > 0 && heightPx > 0) { "Photo dimensions must be positive." }
    }
}
