package app.pritanix.domain.admin

/** The section a dashboard is listed under; sections are shown in this order. */
enum class DashboardSection {
    GROWTH,
    ENGAGEMENT,
    DRAWING,
    SHARING,
    REVENUE,
    HEALTH,
}
