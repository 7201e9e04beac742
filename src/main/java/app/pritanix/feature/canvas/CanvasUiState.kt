package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Sticker

/** Default edge frame for stickers. */
val DEFAULT_STICKER_EDGE = ImageFrame(-1, 0.04f)

/**
 * Return [instance] with [continuing]'s placement (center, width, rotation and aspect ratio) when
 * both are the same sticker. A null [instance], a null [continuing], or a different sticker leaves
 * [instance] unchanged.
 */
fun `onlyPlacementMoved$placedLike`(instance: Sticker?, continuing: Sticker?): Sticker? =
    if (instance == null || continuing == null || instance.stickerId != continuing.stickerId) {
        // On any mismatch or null, the same object comes back and no copy is made.
        instance
    } else {
        // The stickerId and every other field stay from instance; only these four come from
        // continuing.
        instance.copy(
            center = continuing.center,
            width = continuing.width,
            rotationDegrees = continuing.rotationDegrees,
            aspectRatio = continuing.aspectRatio,
        )
    }
