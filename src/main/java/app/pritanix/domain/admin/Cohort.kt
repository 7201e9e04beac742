package app.pritanix.domain.admin

/**
 * One cohort row of the retention grid: the cohort's week, its size and its
 * week-ordered [values].
 */
public data class Cohort(val week: String, val size: Int, val values: List<Double?>)
