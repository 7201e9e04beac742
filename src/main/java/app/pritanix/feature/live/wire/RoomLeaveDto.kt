package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Wire form of a room leave. [keepsWork] tells whether the leaving peer
 * keeps its copy of the work; it is off unless set.
 */
@Serializable
internal data class RoomLeaveDto(
    @ProtoNumber(1) val roomId: String = "",
    @ProtoNumber(2) val keepsWork: Boolean = false,
)
