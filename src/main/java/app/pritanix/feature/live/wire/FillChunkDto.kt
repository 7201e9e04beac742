/*
 * Protobuf message carrying one slice of a fill's payload, keyed by fill id and index; absent
 * fields decode to defaults.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
public data class FillChunkDto(
    @ProtoNumber(1) val fillId: String = "",
    @ProtoNumber(2) val index: Int = 0,
    @ProtoNumber(3) val count: Int = 0,
    @ProtoNumber(4) val data: ByteArray = ByteArray(0),
)
