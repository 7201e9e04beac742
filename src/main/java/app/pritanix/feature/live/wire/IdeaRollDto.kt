/*
 * Protobuf-serializable message pairing an audience string (field 1) with an integer index (field
 * 2).
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class IdeaRollDto(
    @ProtoNumber(1) val audience: String = "",
    @ProtoNumber(2) val index: Int = 0,
)
