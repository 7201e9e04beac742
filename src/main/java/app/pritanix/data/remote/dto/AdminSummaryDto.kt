/*
 * Serializable admin summary of role, user counts, early-adopter data, and optional revenue and
 * usage.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing monthlyRevenue or usage decodes as null, but earlyAdopter has no default and must be
 * present.
 */
@Serializable
data class AdminSummaryDto(
    val role: String,
    val users: Int,
    val artistUsers: Int,
    val freeArtistUsers: Int,
    val monthlyRevenue: MonthlyRevenueDto? = null,
    val earlyAdopter: EarlyAdopterDto,
    val usage: UsageTotalsDto? = null,
)
