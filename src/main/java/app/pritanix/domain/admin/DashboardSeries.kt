package app.pritanix.domain.admin

/**
 * One series of a chart: its id, unit and values.
 */
data class DashboardSeries(val id: String, val unit: DashboardUnit, val values: List<Double?>)
