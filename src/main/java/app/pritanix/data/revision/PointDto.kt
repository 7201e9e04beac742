/*
 * Holds one sampled point for protobuf encoding, with optional pressure and timing data.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Coordinates default to 0f, while pressure and timeOffsetMillis stay null when absent.
 */
@Serializable
data class PointDto(
    @ProtoNumber(1) val x: Float = 0f,
    @ProtoNumber(2) val y: Float = 0f,
    @ProtoNumber(3) val pressure: Float? = null,
    @ProtoNumber(4) val timeOffsetMillis: Int? = null,
)
