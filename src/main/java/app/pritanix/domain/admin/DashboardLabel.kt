package app.pritanix.domain.admin

/** How the labels of a bar chart are to be read. */
enum class DashboardLabel {
    DAY,
    WEEKDAY,
    TOOL,
    BUCKET,
    DATE,
    EVENT,
    OS,
}
