/*
 * Holds one protobuf-serializable style edit that sets a target's ARGB color, along with its edit,
 * author and device identifiers.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * Colour uses FIXED encoding, always four bytes; as a varint, ARGB values with high alpha are
 * negative ints and would take ten bytes.
 */
@Serializable
data class StyleOperationDto(
    @ProtoNumber(1) val editId: String = "",
    @ProtoNumber(2) val authorUserId: String = "",
    @ProtoNumber(3) val authorDeviceId: String = "",
    @ProtoNumber(4) val targetId: String = "",
    @ProtoNumber(5) @ProtoType(ProtoIntegerType.FIXED) val colorArgb: Int = 0,
) {
    /**
     * Takes the colour first and passes every argument to the primary constructor.
     */
    constructor(
        colorArgb: Int,
        editId: String,
        authorUserId: String,
        authorDeviceId: String,
        targetId: String,
    ) : this(editId, authorUserId, authorDeviceId, targetId, colorArgb)
}
