package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * A probe of the link; [echo] marks the copy sent back. The wire order puts nonce first, the
 * constructor takes index first.
 */
@Serializable
data class LinkProbeDto(
    @ProtoNumber(2) val index: Int = 0,
    @ProtoNumber(1) val nonce: Long = 0L,
    @ProtoNumber(3) val echo: Boolean = false,
)
