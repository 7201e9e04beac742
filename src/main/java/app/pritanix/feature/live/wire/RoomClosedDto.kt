/*
 * Protobuf message naming a closed room and a reason; absent fields decode to empty strings.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class RoomClosedDto(
    @ProtoNumber(1) val roomId: String = "",
    @ProtoNumber(2) val reason: String = "",
)
