/*
 * Holds one editing operation for protobuf encoding as six nullable fields, one per operation
 * kind, each bound to a fixed field number.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Nothing here enforces exactly one set field, so a decoded instance may carry several kinds or
 * none.
 */
@Serializable
data class OperationDto(
    @ProtoNumber(1) val stroke: StrokeOperationDto? = null,
    @ProtoNumber(2) val image: ImageOperationDto? = null,
    @ProtoNumber(3) val text: TextOperationDto? = null,
    @ProtoNumber(4) val fill: FillOperationDto? = null,
    @ProtoNumber(5) val style: StyleOperationDto? = null,
    @ProtoNumber(6) val shape: ShapeOperationDto? = null,
)
