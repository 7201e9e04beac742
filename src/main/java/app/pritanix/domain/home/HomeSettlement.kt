/*
 * Combines tile placements with spots and automatic sizes, each keyed by tile id.
 */
package app.pritanix.domain.home

data class HomeSettlement(
    val placements: List<TilePlacement>,
    val spots: Map<String, TileSpot>,
    val autoSizes: Map<String, TileSize>,
)
