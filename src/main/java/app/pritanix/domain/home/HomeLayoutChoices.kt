package app.pritanix.domain.home

/**
 * Snapshot of the layout-shaping choices made on Home.
 */
data class HomeLayoutChoices(
    val sizes: Map<String, Int>,
    val pins: Map<String, Int>,
    val partnerSlot: Int?,
    val spots: Map<String, Int>,
    val autoSizes: Map<String, Int>,
    val otherFit: Set<String>,
    val grid: HomeGridStyle,
)
