package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * A single comment on the live channel.
 */
@Serializable
data class LiveCommentDto(
    @ProtoNumber(1) val commentId: String = "",
    @ProtoNumber(2) val body: String = "",
    @ProtoNumber(3) val clientTimestampMillis: Long = 0L,
)
