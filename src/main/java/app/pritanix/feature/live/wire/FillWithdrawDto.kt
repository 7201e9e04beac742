/*
 * Protobuf-serializable message that carries a single fill id in field number 1.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class FillWithdrawDto(
    @ProtoNumber(1) val fillId: String = "",
)
