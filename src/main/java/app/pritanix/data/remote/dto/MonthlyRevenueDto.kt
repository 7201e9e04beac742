/*
 * Carries a serialized monthly revenue amount, with an optional unit.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A missing unit decodes as null.
 */
@Serializable
data class MonthlyRevenueDto(
    val value: Double,
    val unit: String? = null,
)
