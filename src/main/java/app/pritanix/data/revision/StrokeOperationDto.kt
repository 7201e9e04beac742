/*
 * Defines the protobuf wire form of one stroke operation; the fixed field numbers, not the
 * property order, decide how stored bytes map back to fields.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * Each field has a default, so an absent field decodes as empty or zero; colors use fixed 32-bit
 * encoding, keeping opaque ARGB values, which are negative Ints, at four bytes instead of a
 * ten-byte varint.
 */
@Serializable
data class StrokeOperationDto(
    @ProtoNumber(1) val strokeId: String = "",
    @ProtoNumber(2) val authorUserId: String = "",
    @ProtoNumber(3) val authorDeviceId: String = "",
    @ProtoNumber(4) val tool: Int = 0,
    @ProtoNumber(5) @ProtoType(ProtoIntegerType.FIXED) val colorArgb: Int = 0,
    @ProtoNumber(6) val width: Float = 0f,
    @ProtoNumber(7) val points: List<PointDto> = emptyList(),
    @ProtoNumber(8) val brushVersion: Int = 0,
    @ProtoNumber(9) @ProtoType(ProtoIntegerType.FIXED) val glitterColorsArgb: List<Int> = emptyList(),
    @ProtoNumber(10) val brushRecipeIndex: Int = 0,
    @ProtoNumber(11) val packedPoints: ByteArray = ByteArray(0),
)
