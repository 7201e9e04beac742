/*
 * Models sticker edits as a closed set of two cases: placing a sticker with its image, position,
 * size and optional decorations, or withdrawing a sticker by its ID.
 */
package app.pritanix.domain.live

import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.PlacedShape
import app.pritanix.domain.drawing.WrittenText

sealed interface LiveStickerOperation {
    data class Place(
        val stickerId: String,
        val imageId: String,
        val center: NormalizedPoint,
        val width: Float,
        val rotationDegrees: Float,
        val aspectRatio: Float,
        val text: WrittenText?,
        val frame: ImageFrame?,
        val shape: PlacedShape?,
    ) : LiveStickerOperation

    /**
     * Carries only the ID, so removal needs no image or layout data.
     */
    data class Withdraw(val stickerId: String) : LiveStickerOperation
}
