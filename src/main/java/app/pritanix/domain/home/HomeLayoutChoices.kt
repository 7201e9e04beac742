package app.pritanix.domain.home

/**
 * Snapshot of the layout-shaping choices made on Home.
 */
data class HomeLayoutChoices(
    val sizes: Map<String, TileSize> = emptyMap(),
    val pins: Map<String, TilePin> = emptyMap(),
    val partnerSlot: Int? = null,
    val spots: Map<String, TileSpot> = emptyMap(),
    val autoSizes: Map<String, TileSize> = emptyMap(),
    val otherFit: Set<String> = emptySet(),
    val grid: HomeGridStyle = HomeGridStyle.DRAWINGS,
)
