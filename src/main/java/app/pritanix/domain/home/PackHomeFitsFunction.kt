/*
 * Passes each fit query to packHome$fits with the stored row count and grids.
 */
package app.pritanix.domain.home

import java.util.LinkedHashMap

class PackHomeFitsFunction(rows: Int, private val grids: LinkedHashMap<*, *>) : (Int, TileSize, Int, Int) -> Boolean {
    /**
     * The row count is stored as a Byte, so values outside -128..127 wrap around.
     */
    private val rows: Byte = rows.toByte()

    override fun invoke(page: Int, size: TileSize, row: Int, column: Int): Boolean =
        `packHome$fits`(rows.toInt(), grids, page, size, row, column)
}
