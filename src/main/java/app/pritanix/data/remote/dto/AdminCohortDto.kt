/*
 * Serializable cohort record: a week string, a size, and a values list whose elements may be null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminCohortDto(
    val week: String,
    val size: Int,
    val values: List<Double?>,
)
