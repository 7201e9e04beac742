package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Sticker

/** Default edge frame for stickers. */
val DEFAULT_STICKER_EDGE = ImageFrame(-1, 0.04f)

/**
 * This sticker with [continuing]'s placement (center, width, rotation and aspect ratio) when
 * both are the same sticker. A null sticker, a null [continuing], or a different sticker leaves
 * it unchanged.
 */
fun Sticker?.placedLike(continuing: Sticker?): Sticker? =
    if (this == null || continuing == null || stickerId != continuing.stickerId) {
        // On any mismatch or null, the same object comes back and no copy is made.
        this
    } else {
        // The stickerId and every other field stay from this one; only these four come from
        // continuing.
        copy(
            center = continuing.center,
            width = continuing.width,
            rotationDegrees = continuing.rotationDegrees,
            aspectRatio = continuing.aspectRatio,
        )
    }
