/*
 * Records one image placement by a user and device as a protobuf message, nesting PointDto for its
 * center and ImageFrameDto for its frame.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Every field has a default, so a message missing any field still decodes.
 */
@Serializable
data class ImageOperationDto(
    @ProtoNumber(1) val imageId: String = "",
    @ProtoNumber(2) val authorUserId: String = "",
    @ProtoNumber(3) val authorDeviceId: String = "",
    @ProtoNumber(4) val partIndex: Int = 0,
    @ProtoNumber(5) val center: PointDto? = null,
    @ProtoNumber(6) val width: Float = 0f,
    @ProtoNumber(7) val rotationDegrees: Float = 0f,
    @ProtoNumber(8) val aspectRatio: Float = 0f,
    @ProtoNumber(9) val frame: ImageFrameDto? = null
)
