package app.pritanix.domain.admin

/** One funnel step. */
data class FunnelStep(val id: String, val value: Double)
