package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Wire form of a room join. [lastSequence] is the last sequence the joiner
 * has seen for the room (zero when none).
 */
@Serializable
internal data class RoomJoinDto(
    @ProtoNumber(1) val roomId: String = "",
    @ProtoNumber(2) val lastSequence: Long = 0L,
)
