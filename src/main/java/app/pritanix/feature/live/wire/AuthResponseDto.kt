/*
 * Protobuf message whose only field, number 1, carries signature bytes, decoding as empty when
 * absent.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
internal data class AuthResponseDto(
    @ProtoNumber(1) val signature: ByteArray = ByteArray(0),
)
