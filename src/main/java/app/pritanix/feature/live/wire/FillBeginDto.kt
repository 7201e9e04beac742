/*
 * Protobuf header that opens a fill: it identifies the fill, describes its grid and drawing, and
 * gives the payload's total size, SHA-256 digest and chunk count.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * Defaults let absent wire fields decode as zero or empty; colorArgb is fixed 32-bit because a
 * negative ARGB value costs ten bytes as a varint.
 */
@Serializable
public data class FillBeginDto(
    @ProtoNumber(1) val fillId: String = "",
    @ProtoNumber(2) val gridWidth: Int = 0,
    @ProtoNumber(3) val gridHeight: Int = 0,
    @ProtoNumber(4) val algorithmVersion: Int = 0,
    @ProtoNumber(5) @ProtoType(ProtoIntegerType.FIXED) val colorArgb: Int = 0,
    @ProtoNumber(6) val geometryKind: Int = 0,
    @ProtoNumber(7) val totalBytes: Int = 0,
    @ProtoNumber(8) val sha256: ByteArray = ByteArray(0),
    @ProtoNumber(9) val chunkCount: Int = 0,
    @ProtoNumber(10) val authorUserId: String = "",
    @ProtoNumber(11) val authorDeviceId: String = "",
)
