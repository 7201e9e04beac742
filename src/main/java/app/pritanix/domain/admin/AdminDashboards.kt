package app.pritanix.domain.admin

/**
 * The dashboards for one platform and day window, with the time they were
 * generated at and how many people are sharing.
 */
public data class AdminDashboards(
    val days: Int,
    val platform: AnalyticsPlatform,
    val from: String,
    val to: String,
    val generatedAt: Long,
    val sharingPeople: Int,
    val dashboards: ArrayList<Dashboard>,
)
