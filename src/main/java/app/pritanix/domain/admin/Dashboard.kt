package app.pritanix.domain.admin

/**
 * One metric, as the backend reported it.
 */
public data class Dashboard(
    val id: String,
    val section: DashboardSection,
    val source: DashboardSource,
    val filtered: Boolean,
    val stats: ArrayList<DashboardStat>,
    /** Absent when the metric has no chart. */
    val chart: DashboardChart?,
    val currency: String?,
)
