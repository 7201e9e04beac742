/*
 * Serializable holder with one required status string; decoding fails when status is absent.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class HealthResponseDto(
    val status: String,
)
