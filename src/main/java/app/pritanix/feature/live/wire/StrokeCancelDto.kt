package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** 획 취소를 알리는 메시지. */
@Serializable
data class StrokeCancelDto(
    @ProtoNumber(1) val strokeId: String = "",
)
