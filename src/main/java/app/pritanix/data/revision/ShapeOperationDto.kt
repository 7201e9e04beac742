/*
 * Describes one shape operation as a protobuf message; each field keeps a fixed tag number, and
 * its default is used when a field is absent on decode.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * The colour is encoded as fixed 32-bit, because ARGB values with high alpha are negative Ints,
 * which take ten bytes as varints.
 */
@Serializable
data class ShapeOperationDto(
    @ProtoNumber(1) val shapeId: String = "",
    @ProtoNumber(2) val authorUserId: String = "",
    @ProtoNumber(3) val authorDeviceId: String = "",
    @ProtoNumber(4) val kind: Int = 0,
    @ProtoNumber(5) @ProtoType(ProtoIntegerType.FIXED) val colorArgb: Int = 0,
    @ProtoNumber(6) val strokeWidth: Float = 0f,
    @ProtoNumber(7) val corner: Float = 0f,
    @ProtoNumber(8) val center: PointDto? = null,
    @ProtoNumber(9) val width: Float = 0f,
    @ProtoNumber(10) val rotationDegrees: Float = 0f,
    @ProtoNumber(11) val aspectRatio: Float = 0f,
)
