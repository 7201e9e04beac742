/*
 * Holds one tile's id, page, column, row and size.
 */
package app.pritanix.domain.home

data class TilePlacement(
    val id: String,
    val page: Int,
    val column: Int,
    val row: Int,
    val size: TileSize,
)
