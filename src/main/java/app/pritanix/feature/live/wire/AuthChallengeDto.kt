/*
 * Protobuf-encoded challenge: field 1 holds nonce bytes, field 2 an expiry in milliseconds; absent
 * fields decode as empty and zero.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
internal data class AuthChallengeDto(
    @ProtoNumber(1) val nonce: ByteArray = ByteArray(0),
    @ProtoNumber(2) val expiresAtMillis: Long = 0,
)
