/*
 * Serializable series of values in one unit; any single value may be null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminDashboardSeriesDto(
    val id: String,
    val unit: String,
    val values: List<Double?>
)
