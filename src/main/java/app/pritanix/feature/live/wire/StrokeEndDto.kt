package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** Sent when a stroke finishes. */
@Serializable
data class StrokeEndDto(
    @ProtoNumber(1) val strokeId: String = "",
)
