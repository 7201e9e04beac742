/*
 * Kotlinx-serializable record pairing a funnel step's string id with its Double value.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminFunnelStepDto(
    val id: String,
    val value: Double,
)
