package app.pritanix.feature.live.wire

import app.pritanix.data.revision.PointDto
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * One batch of points for an in-progress stroke.
 */
@Serializable
data class StrokePointsDto(
    @ProtoNumber(1) val strokeId: String = "",
    @ProtoNumber(2) val points: List<PointDto> = emptyList(),
)
