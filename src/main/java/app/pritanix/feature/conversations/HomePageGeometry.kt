package app.pritanix.feature.conversations

import androidx.compose.ui.geometry.Rect
import app.pritanix.domain.home.HomeGridStyle

/**
 * The pixels of a span of [columns] × [rows] cells whose top-left cell is [column], [row], on a
 * home page whose grid starts at [originX], [originY] with cells [cellW] × [cellH] and [gap]
 * between them. Example: origin 0, cells 100 wide, gap 10: column 1 starts at 110, and a
 * two-column span is 210 wide.
 */
internal fun homePageRect(
    originX: Float,
    cellW: Float,
    gap: Float,
    originY: Float,
    cellH: Float,
    column: Int,
    row: Int,
    columns: Int,
    rows: Int,
): Rect {
    val left = originX + column * (cellW + gap)
    val top = originY + row * (cellH + gap)
    return Rect(left, top, left + columns * cellW + (columns - 1) * gap, top + rows * cellH + (rows - 1) * gap)
}

/** The pixels of a tile's cells; the same measure as [homePageRect]. */
internal fun homePageTileRect(
    gridLeft: Float,
    cellWidth: Float,
    gap: Float,
    gridTop: Float,
    rowHeight: Float,
    column: Int,
    row: Int,
    columns: Int,
    rows: Int,
): Rect = homePageRect(gridLeft, cellWidth, gap, gridTop, rowHeight, column, row, columns, rows)

/** A cell's width over its height: square cells for [HomeGridStyle.SQUARES], upright drawing cells otherwise. */
internal val HomeGridStyle.cellAspect: Float
    get() = when (this) {
        HomeGridStyle.SQUARES -> 1f
        HomeGridStyle.DRAWINGS -> 0.8f
    }
