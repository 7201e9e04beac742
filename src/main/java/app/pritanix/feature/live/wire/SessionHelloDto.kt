package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Live-session hello frame. Announces the supported protocol versions and fill geometry kinds,
 * and whether comments and idea rolls are supported.
 */
@Serializable
data class SessionHelloDto(
    @ProtoNumber(1) val supportedProtocolVersions: List<Int> = emptyList(),
    @ProtoNumber(2) val fillGeometryKinds: List<Int> = emptyList(),
    @ProtoNumber(3) val supportsComments: Boolean = false,
    @ProtoNumber(4) val supportsIdeaRolls: Boolean = false,
) {
    // Declares support for both comments and idea rolls.
    constructor(
        supportedProtocolVersions: List<Int>,
        fillGeometryKinds: List<Int>,
    ) : this(
        supportedProtocolVersions = supportedProtocolVersions,
        fillGeometryKinds = fillGeometryKinds,
        supportsComments = true,
        supportsIdeaRolls = true,
    )
}
