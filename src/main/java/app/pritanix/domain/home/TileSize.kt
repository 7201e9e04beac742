package app.pritanix.domain.home

/**
 * A home tile's span on the two-column grid. Stored by name. [FULL_PAGE] spans the same cells as
 * [TWO_BY_THREE] but follows the page.
 */
enum class TileSize(val columns: Int, val rows: Int) {
    ONE_BY_ONE(1, 1),
    ONE_BY_TWO(1, 2),
    ONE_BY_THREE(1, 3),
    TWO_BY_ONE(2, 1),
    TWO_BY_TWO(2, 2),
    TWO_BY_THREE(2, 3),
    FULL_PAGE(2, 3),
}
