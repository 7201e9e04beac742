/*
 * Describes one text item as a protobuf message, carrying its text, font, colors, box styling,
 * placement and the author's user and device.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * Each field is identified on the wire by its ProtoNumber, so renumbering breaks older encoded
 * data. ARGB colors use FIXED four-byte encoding because opaque colors such as 0xFF000000 are
 * negative Ints, and a negative varint takes ten bytes.
 */
@Serializable
data class TextOperationDto(
    @ProtoNumber(1) val textId: String = "",
    @ProtoNumber(2) val authorUserId: String = "",
    @ProtoNumber(3) val authorDeviceId: String = "",
    @ProtoNumber(4) val text: String = "",
    @ProtoNumber(5) val font: Int = 0,
    @ProtoNumber(6) @ProtoType(ProtoIntegerType.FIXED) val textArgb: Int = 0,
    @ProtoNumber(7) @ProtoType(ProtoIntegerType.FIXED) val backgroundArgb: Int? = null,
    @ProtoNumber(8) val center: PointDto? = null,
    @ProtoNumber(9) val width: Float = 0f,
    @ProtoNumber(10) val rotationDegrees: Float = 0f,
    @ProtoNumber(11) val aspectRatio: Float = 0f,
    @ProtoNumber(12) val boxPadding: Float? = null,
    @ProtoNumber(13) val boxRoundness: Float? = null,
)
