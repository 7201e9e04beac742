package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** Removes a layer from the canvas. */
@Serializable
data class StickerWithdrawDto(
    @ProtoNumber(1) val stickerId: String = "",
)
