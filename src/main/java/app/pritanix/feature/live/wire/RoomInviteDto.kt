package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Wire form of a room invite: only the [roomId] is fielded on the wire.
 */
@Serializable
internal data class RoomInviteDto(
    @ProtoNumber(1) val roomId: String = "",
)
