/*
 * Serializable request body for creating a partner, with a required user ID.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePartnerRequestDto(
    val userId: String,
)
