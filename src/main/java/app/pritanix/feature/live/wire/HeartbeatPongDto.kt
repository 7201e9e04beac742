package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** The answer to a [HeartbeatPingDto], echoing its nonce. */
@Serializable
data class HeartbeatPongDto(
    @ProtoNumber(1) val nonce: Long = 0L,
)
