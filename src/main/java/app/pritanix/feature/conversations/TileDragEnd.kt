package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.pritanix.domain.home.TilePlacement
import kotlin.math.roundToInt

/**
 * Resets the drag offset and highlights, then computes the drop cell from the final drag
 * position and reports a move when the tile lands somewhere new.
 */
internal fun tileDragEnd(
    dragOffset: MutableState<Offset?>,
    onHighlight: (Int?) -> Unit,
    onHighlightClear: (Int?) -> Unit,
    getCurrentPage: () -> Int,
    getScrollPage: () -> Float,
    unitSize: Float,
    placement: TilePlacement,
    gridLeft: Float,
    cellWidth: Float,
    gap: Float,
    gridTop: Float,
    rowHeight: Float,
    rowCount: Int,
    initialPage: Int,
    onTileMoved: (String, Int, Int, Int) -> Unit,
): (Offset?) -> Unit = { lastOffset ->
    dragOffset.value = Offset.Zero
    onHighlight(0)
    onHighlightClear(null)
    if (lastOffset != null) {
        // The highlight is cleared before this check, so it is cleared even when there is no final
        // offset.
        val page = getCurrentPage()
        // Corrects for the pager being mid-scroll, e.g. page 2 at scroll 1.75 with unitSize 400
        // shifts the drop by 100.
        val tileOffsetX = (page - getScrollPage()) * unitSize
        val origin =
            homePageTileRect(
                gridLeft,
                cellWidth,
                gap,
                gridTop,
                rowHeight,
                placement.column,
                placement.row,
                placement.size.columns,
                placement.size.rows,
            )
        // Snap the drop position to the nearest cell, keeping the tile inside the two-column grid.
        val left = origin.left + lastOffset.x - tileOffsetX
        // With cellWidth 100 and gap 10, a left edge 160 past gridLeft gives 1.45, which rounds to
        // column 1. A two-column tile is always held at column 0.
        val column =
            ((left - gridLeft) / (cellWidth + gap))
                .roundToInt()
                .coerceIn(0, 2 - placement.size.columns)
        val top = origin.top + lastOffset.y
        // coerceIn throws when rowCount is smaller than the tile's rows, or when the tile spans
        // more than two columns.
        val row = ((top - gridTop) / (rowHeight + gap)).roundToInt().coerceIn(0, rowCount - placement.size.rows)
        // Dropping back on the starting page and cell reports nothing.
        if (page != initialPage || column != placement.column || row != placement.row) {
            onTileMoved(placement.id, page, column, row)
        }
    }
}
