package app.pritanix.domain.admin

/**
 * Headline totals for the admin screen.
 */
public data class AdminSummary(
    val role: AdminRole,
    val users: Int,
    val artistUsers: Int,
    val freeArtistUsers: Int,
    /** null when not available. */
    val monthlyRevenue: MonthlyRevenue?,
    /** Whether the early-adopter window is on. */
    val earlyAdopterOn: Boolean,
    val earlyAdopters: Int,
    /** null when not available. */
    val usage: UsageTotals?,
)
