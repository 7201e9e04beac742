/*
 * A when over DashboardChart is exhaustive only if it handles all six variants.
 */
package app.pritanix.domain.admin

/**
 * The data of one dashboard widget, one variant per chart style.
 */
sealed interface DashboardChart {
    data class Bars(val labelKind: DashboardLabel?, val labelUnit: DashboardUnit?, val labels: List<String>, val series: ArrayList<DashboardSeries>) : DashboardChart
    /**
     * Unlike Bars, Line labels may contain null entries.
     */
    data class Line(val labels: List<String?>, val series: ArrayList<DashboardSeries>) : DashboardChart
    data class Funnel(val steps: ArrayList<FunnelStep>) : DashboardChart
    data class Cohorts(val rows: ArrayList<Cohort>) : DashboardChart
    /**
     * Rows of nullable cells; rows need not share one length.
     */
    data class Heatmap(val values: List<List<Double?>>) : DashboardChart
    data class Colours(val values: List<Double>) : DashboardChart
}
