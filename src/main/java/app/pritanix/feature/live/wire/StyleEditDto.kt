package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/** Style edit that sets the ARGB color of the target. */
@Serializable
data class StyleEditDto(
    @ProtoNumber(1) val editId: String = "",
    @ProtoNumber(2) val authorUserId: String = "",
    @ProtoNumber(3) val authorDeviceId: String = "",
    @ProtoNumber(4) val targetId: String = "",
    @ProtoNumber(5) @ProtoType(ProtoIntegerType.FIXED) val colorArgb: Int = 0,
)
