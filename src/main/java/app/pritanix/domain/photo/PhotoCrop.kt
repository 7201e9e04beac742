/*
 * Holds a photo crop as fractional edges with an aspect, a quarter-turn rotation and an optional
 * frame, all checked when it is built.
 */
package app.pritanix.domain.photo

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.ImageFrame

data class PhotoCrop(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val aspect: CanvasAspectRatio,
    val quarterTurns: Int,
    val frame: ImageFrame?,
) {
    init {
        // Rotation counts quarter turns, so 0 to 3 covers every orientation.
        require(quarterTurns in 0..3)
        require(left in 0f..1f && right in 0f..1f && top in 0f..1f && bottom in 0f..1f) {
            "A crop is a fraction of the photo."
        }
        require(right > left && bottom > top) { "A crop must have an area." }
    }
}
