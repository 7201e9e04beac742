/*
 * Serializable container for a dashboard list plus metadata; every field is required, having no
 * defaults.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminDashboardsDto(
    val days: Int,
    val platform: String,
    val from: String,
    val to: String,
    val generatedAt: Long,
    val sharingPeople: Int,
    val dashboards: List<AdminDashboardDto>,
)
