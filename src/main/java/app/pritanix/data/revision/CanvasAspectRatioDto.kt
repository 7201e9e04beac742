package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Both fields are optional in the serial form; a missing one becomes 0.
 */
@Serializable
data class CanvasAspectRatioDto(
    @ProtoNumber(1) val width: Int = 0,
    @ProtoNumber(2) val height: Int = 0,
)
