package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoIntegerType
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.protobuf.ProtoType

/**
 * A text label with its font, text colour and an optional background box.
 *
 * `textArgb` is non-null; `backgroundArgb`, [boxPadding] and [boxRoundness]
 * may be null.
 */
@Serializable
data class PlacedTextDto(
    @ProtoNumber(1) val text: String = "",
    @ProtoNumber(2) val font: Int = 0,
    @ProtoNumber(3) @ProtoType(ProtoIntegerType.DEFAULT) val textArgb: Int = 0,
    @ProtoNumber(4) @ProtoType(ProtoIntegerType.DEFAULT) val backgroundArgb: Int? = null,
    @ProtoNumber(5) val boxPadding: Float? = null,
    @ProtoNumber(6) val boxRoundness: Float? = null,
)
