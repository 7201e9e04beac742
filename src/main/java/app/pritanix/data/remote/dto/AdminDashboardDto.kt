/*
 * Serializable dashboard section record; absent stats, chart or currency decode to an empty list
 * or null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminDashboardDto(
    val id: String,
    val section: String,
    val source: String,
    val filtered: Boolean,
    val stats: List<AdminDashboardStatDto> = emptyList(),
    val chart: AdminDashboardChartDto? = null,
    val currency: String? = null
)
