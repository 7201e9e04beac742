/*
 * Serializable request body carrying a single version string.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AcceptTermsRequestDto(
    val version: String,
)
