/*
 * Models what sits behind a drawing canvas: nothing, a solid colour or a photo; only a photo gives
 * a ratio other than the default.
 */
package app.pritanix.domain.photo

import app.pritanix.domain.drawing.CanvasAspectRatio

sealed interface CanvasBackground {
    val aspectRatio: CanvasAspectRatio
        get() = when (this) {
            Blank -> CanvasAspectRatio.DEFAULT
            is Colour -> CanvasAspectRatio.DEFAULT
            is Photo -> {
                val photo = photo
                // Euclid's algorithm: reduce the photo's size to its lowest terms.
                var a = photo.widthPx
                var b = photo.heightPx
                while (b != 0) {
                    val next = a % b
                    a = b
                    b = next
                }
                // For a 1920x1080 photo the loop ends with a = 120, which gives 16:9; a is never
                // zero because CanvasPhoto requires positive sizes.
                CanvasAspectRatio(photo.widthPx / a, photo.heightPx / a)
            }
        }

    data object Blank : CanvasBackground
    data class Colour(val argb: Int) : CanvasBackground
    data class Photo(val photo: CanvasPhoto) : CanvasBackground
}
