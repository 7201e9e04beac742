package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body for changing a relationship's type.
 */
@Serializable
data class ChangeRelationshipTypeRequestDto(val type: String)
