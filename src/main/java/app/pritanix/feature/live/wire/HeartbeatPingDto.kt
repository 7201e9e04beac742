package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** A liveness ping; the peer answers with a [HeartbeatPongDto] carrying the same nonce. */
@Serializable
data class HeartbeatPingDto(
    @ProtoNumber(1) val nonce: Long = 0L,
)
