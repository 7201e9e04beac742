/*
 * Protobuf message pairing a room id with mark and comment ids; absent lists decode as empty.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class RoomCommittedDto(
    @ProtoNumber(1) val roomId: String = "",
    @ProtoNumber(2) val markIds: List<String> = emptyList(),
    @ProtoNumber(3) val commentIds: List<String> = emptyList(),
)
