package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** Live-session leave frame with an optional reason. */
@Serializable
data class SessionLeaveDto(
    @ProtoNumber(1) val reason: String = "",
)
