/*
 * Serializable pair of relationship ID and type string.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either is missing.
 */
@Serializable
data class ChangeRelationshipTypeResponseDto(
    val relationshipId: String,
    val type: String,
)
