/*
 * Holds one fill operation as a protobuf message, with each field tied to a fixed field number and
 * a default so fields absent from the input decode as empty or zero.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * colorArgb is encoded as four fixed bytes rather than a varint, so an opaque colour such as
 * 0xFF000000, negative as an Int, takes 4 bytes instead of 10.
 */
@Serializable
data class FillOperationDto(
    @ProtoNumber(1) val fillId: String = "",
    @ProtoNumber(2) val authorUserId: String = "",
    @ProtoNumber(3) val authorDeviceId: String = "",
    @ProtoNumber(4) val gridWidth: Int = 0,
    @ProtoNumber(5) val gridHeight: Int = 0,
    @ProtoNumber(6) val algorithmVersion: Int = 0,
    @ProtoNumber(7)
    @ProtoType(ProtoIntegerType.FIXED)
    val colorArgb: Int = 0,
    @ProtoNumber(8)
    val contourDeltas: ByteArray = byteArrayOf(),
    @ProtoNumber(9)
    val packedMask: ByteArray = byteArrayOf(),
)
