/*
 * Carries an image frame's color, width, corner and style as a protobuf message, with each field
 * keyed by its ProtoNumber.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * FIXED writes argb as four bytes whatever its value, rather than as a varint.
 */
@Serializable
data class ImageFrameDto(
    @ProtoNumber(1) @ProtoType(ProtoIntegerType.FIXED) val argb: Int? = null,
    @ProtoNumber(2) val width: Float = 0f,
    @ProtoNumber(3) val corner: Float = 0f,
    @ProtoNumber(4) val style: Int = 0
)
