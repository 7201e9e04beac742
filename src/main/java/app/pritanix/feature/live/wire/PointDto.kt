/*
 * Protobuf form of a point: absent x and y decode to 0f, absent pressure and time offset to null.
 */
package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class PointDto(
    @ProtoNumber(1) val x: Float = 0f,
    @ProtoNumber(2) val y: Float = 0f,
    @ProtoNumber(3) val pressure: Float? = null,
    @ProtoNumber(4) val timeOffsetMillis: Int? = null,
)
