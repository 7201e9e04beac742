package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Places a layer on the canvas: a sticker image, optionally carrying a text box, an image
 * frame or a shape. The optional sub-DTOs default to null and are left out of the stream
 * when unset.
 */
@Serializable
data class StickerPlaceDto(
    @ProtoNumber(1) val stickerId: String = "",
    @ProtoNumber(2) val imageId: String = "",
    @ProtoNumber(3) val center: PointDto? = null,
    @ProtoNumber(4) val width: Float = 0f,
    @ProtoNumber(5) val rotationDegrees: Float = 0f,
    // 0 means no aspect ratio was sent.
    @ProtoNumber(6) val aspectRatio: Float = 0f,
    @ProtoNumber(7) val text: PlacedTextDto? = null,
    @ProtoNumber(8) val frame: ImageFrameDto? = null,
    @ProtoNumber(9) val shape: PlacedShapeDto? = null,
)
