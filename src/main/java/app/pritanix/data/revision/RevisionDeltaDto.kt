/*
 * Protobuf-serializable record of one revision delta: format version, optional canvas ratio,
 * operations, and brush recipes as JSON strings.
 */
package app.pritanix.data.revision

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Fields absent from input decode to their defaults: zero, null or empty lists.
 */
@Serializable
data class RevisionDeltaDto(
    @ProtoNumber(1) val formatVersion: Int = 0,
    @ProtoNumber(2) val canvas: CanvasAspectRatioDto? = null,
    @ProtoNumber(3) val operations: List<OperationDto> = emptyList(),
    @ProtoNumber(4) val brushRecipesJson: List<String> = emptyList(),
)
