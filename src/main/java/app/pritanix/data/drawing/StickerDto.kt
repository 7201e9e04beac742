package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Стикер — ОБЯЗАТЕЛЬНО вместе с автором.
 */
@Serializable
data class StickerDto(
    val stickerId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val imageId: String,
    val x: Float,
    val y: Float,
    val width: Float,
    val rotationDegrees: Float,
    val aspectRatio: Float,
    val text: WrittenTextDto? = null,
    val frame: ImageFrameDto? = null,
    val shape: PlacedShapeDto? = null,
)
