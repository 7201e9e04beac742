/*
 * Serializable statistic; missing value or previous fields decode as null by default.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminDashboardStatDto(
    val id: String,
    val unit: String,
    val value: Double? = null,
    val previous: Double? = null,
)
