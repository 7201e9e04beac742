package app.pritanix.domain.home

/**
 * Which grid Home lays tiles on. Stored by name.
 *
 * @property rows the rows of one page.
 * @property wholePage the size a tile takes to fill a page.
 */
enum class HomeGridStyle(val rows: Int, val wholePage: TileSize) {
    DRAWINGS(3, TileSize.FULL_PAGE),
    SQUARES(3, TileSize.TWO_BY_THREE),
}
