package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/** A shape placed on the canvas, in its serialized form. Fields missing from the input decode as zero. */
@Serializable
data class PlacedShapeDto(
    @ProtoNumber(1) val kind: Int = 0,
    @ProtoNumber(2) @ProtoType(ProtoIntegerType.FIXED) val colorArgb: Int = 0,
    @ProtoNumber(3) val strokeWidth: Float = 0f,
    @ProtoNumber(4) val corner: Float = 0f,
)
