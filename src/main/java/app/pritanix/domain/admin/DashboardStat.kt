package app.pritanix.domain.admin

/**
 * One measure tile: id, value in its unit, and the previous value when one is known.
 */
data class DashboardStat(val id: String, val unit: DashboardUnit, val value: Double?, val previous: Double?)
