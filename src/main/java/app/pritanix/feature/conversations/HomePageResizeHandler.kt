/*
 * Runs a drag-to-resize gesture for one home page tile. On press it stores the tile from latest in
 * grabbed and its id in resizing, and keeps the edge opposite the dragged corner fixed as a
 * handle. Each move becomes a grid line and a new span, and each changed span goes to
 * onResizePreview. On release it clears the shared state, commits through actions.resizeFrom only
 * if the span differs from the grabbed one, and reports that to onResizeEnd.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import app.pritanix.domain.home.TilePlacement
import app.pritanix.domain.home.TileSize
import kotlin.math.abs
import kotlin.math.roundToInt

class HomePageResizeHandler(
    private val right: Int,
    private val bottom: Int,
    private val onResizePreview: (String, GridSpan) -> Unit,
    private val onEditing: (String?) -> Unit,
    private val actions: TileActions,
    private val page: Int,
    private val onResizeEnd: (Boolean) -> Unit,
    private val latest: MutableState<TilePlacement>,
    private val grabbed: MutableState<TilePlacement?>,
    private val resizing: MutableState<String?>,
    private val originX: Float,
    private val cellW: Float,
    private val gap: Float,
    private val originY: Float,
    private val cellH: Float,
    private val pageRows: Int,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown()
            down.consume()
            val tile = latest.value
            grabbed.value = tile
            val id = tile.id
            val grabSize = tile.size
            resizing.value = id
            val tileCol = tile.column
            val tileRow = tile.row
            val handleX = if (right == 1) tileCol else tileCol + grabSize.columns
            val handleY = if (bottom == 1) tileRow else tileRow + grabSize.rows
            val start = homePageRect(
                originX, cellW, gap, originY, cellH,
                tileCol, tileRow, grabSize.columns, grabSize.rows,
            )
            val anchorX = if (right == 1) start.right else start.left
            val anchorY = if (bottom == 1) start.bottom else start.top
            // Tracking starts at the dragged edge of the tile's rectangle, not at the down
            // position, so added movement shifts that edge directly.
            var touch = Offset(anchorX, anchorY)
            val grabbedSpan = GridSpan(tileCol, tileRow, grabSize)
            var lastSpan = grabbedSpan
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Main)
                // The loop ends if the pressed pointer leaves the event.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (change.changedToUp()) { change.consume(); break }
                touch += change.positionChange()
                change.consume()
                val col = (((touch.x - originX + gap / 2) / (cellW + gap)).roundToInt())
                val hoveredRow = (((touch.y - originY + gap / 2) / (cellH + gap)).roundToInt())
                // Width is the distance to the handle, clamped to 1–2 columns; height is clamped
                // to 1–pageRows.
                val columns = (abs(col - handleX)).coerceIn(1, 2)
                val rows = (abs(hoveredRow - handleY)).coerceIn(1, pageRows)
                // first throws if no size other than FULL_PAGE has this columns and rows pair.
                val newSize = TileSize.entries.first {
                    it != TileSize.FULL_PAGE && it.columns == columns && it.rows == rows
                }
                val newCol = if (right == 1) handleX else handleX - newSize.columns
                val newRow = if (bottom == 1) handleY else handleY - newSize.rows
                // Clamping keeps the span inside the two-column grid and the page's rows.
                val newCol2 = newCol.coerceIn(0, 2 - newSize.columns)
                val newRow2 = newRow.coerceIn(0, pageRows - newSize.rows)
                val span = GridSpan(newCol2, newRow2, newSize)
                // Preview runs only when the span actually changes, not on every move.
                if (span != lastSpan) {
                    onResizePreview(tile.id, span)
                    lastSpan = span
                }
            }
            grabbed.value = null
            resizing.value = null
            onEditing(null)
            // A release on the grabbed span commits nothing, and onResizeEnd receives false.
            val changed = lastSpan != grabbedSpan
            if (changed) {
                actions.resizeFrom(
                    tile.id, lastSpan.size, lastSpan.column, lastSpan.row, page,
                )
            }
            onResizeEnd(changed)
        }
    }
}
