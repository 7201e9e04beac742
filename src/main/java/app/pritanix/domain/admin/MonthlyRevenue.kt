package app.pritanix.domain.admin

/** The monthly-revenue widget. */
data class MonthlyRevenue(val value: Double, val unit: String?)
