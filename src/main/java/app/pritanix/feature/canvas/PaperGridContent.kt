/*
 * Lays out the catalog's papers in rows of three inside a lazy column whose height is fixed to a
 * whole number of rows. Tile and row sizes are derived from the box's pixel constraints, then
 * converted back to dp for the modifiers. Selection comes from comparing each paper id with
 * chosen, the paid badge from the artist state, and taps are reported through onChoose.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.pritanix.domain.drawing.DrawingCatalog
import kotlin.math.max
import kotlin.math.min

/**
 * Three-column grid of the catalog's papers that shows as many whole rows as fit in the available
 * height; any remaining rows are reached by scrolling inside the grid, which snaps row by row.
 */
@Composable
internal fun PaperGridContent(
    paper: Int,
    chosen: String?,
    artist: State<Boolean>,
    catalog: State<DrawingCatalog>,
    onChoose: (String?) -> Unit,
) {
    BoxWithConstraints {
        val density = LocalDensity.current
        val pages = catalog.value.papers.chunked(3)
        val maxWidthPx = with(density) { maxWidth.toPx() }
        val maxHeightPx = with(density) { maxHeight.toPx() }
        val paperCount = catalog.value.papers.size
        val gapPx = with(density) { 12.dp.toPx() }
        val labelPx = with(density) { 24.dp.toPx() }
        val floorTilePx = with(density) { 56.dp.toPx() }
        // Ceiling of paperCount / 3, at least 1: 7 papers give (7 + 2) / 3 = 3 rows.
        val rows = max(1, (paperCount + 2) / 3)
        // Width minus the two 12dp gaps, split three ways: 360px wide at density 3 gives (360 -
        // 72) / 3 = 96px.
        val fullTilePx = (maxWidthPx - 2.0f * gapPx) / 3.0f
        val fullRowPx = fullTilePx + labelPx
        // Adding one gap lets n rows with n - 1 gaps be counted as n * (row + gap).
        val heightWithGapPx = maxHeightPx + gapPx
        // Full-width tiles when every row fits; otherwise as many rows as fit at the smaller tile
        // size, stretched to fill the height.
        val fit = if (rows <= (heightWithGapPx / (fullRowPx + gapPx)).toInt()) {
            PaperGridFit(fullRowPx, fullTilePx, rows)
        } else {
            // Example with 500px height, 36px gap, 72px label and 96px full tile: 536 / (96 + 72 +
            // 36) = 2.6, so 2 rows are shown.
            val shown = (heightWithGapPx / (min(floorTilePx, fullTilePx) + labelPx + gapPx)).toInt()
                .coerceIn(1, rows)
            // Height left after the gaps between shown rows is split equally, so rows stretch to
            // fill the box: (500 - 36) / 2 = 232px.
            val shownRowPx = (maxHeightPx - gapPx * (shown - 1)) / shown
            // The tile is capped at the full column width, so a stretched row makes a taller label
            // area rather than a wider tile: min(96, 232 - 72) = 96.
            PaperGridFit(shownRowPx, min(fullTilePx, shownRowPx - labelPx), shown)
        }
        // Modifiers take dp, so the pixel results are converted back with the same density.
        val rowHeight = with(density) { fit.rowHeight.toDp() }
        val tile = with(density) { fit.tile.toDp() }
        val listState = rememberLazyListState()
        // Flings settle with a row aligned to the top edge.
        val flingBehavior = rememberSnapFlingBehavior(
            lazyListState = listState,
            snapPosition = SnapPosition.Start,
        )
        // Scrolling is enabled only when there are more rows of papers than fit in the fixed
        // height.
        LazyColumn(
            state = listState,
            flingBehavior = flingBehavior,
            userScrollEnabled = fit.shown < pages.size,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(rowHeight * fit.shown + 12.dp * (fit.shown - 1)),
        ) {
            // Each row is keyed by the id of its first paper.
            items(pages, key = { page -> page.first().id }) { page ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(rowHeight),
                    horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
                    verticalAlignment = Alignment.Top,
                ) {
                    page.forEach { preset ->
                        // A plain paper also counts as selected while nothing is chosen.
                        val selected = if (preset.kind == "plain") {
                            chosen == null || chosen == preset.id
                        } else {
                            chosen == preset.id
                        }
                        // The paid mark appears only for paid presets while artist is false.
                        PaperStyleTile(
                            preset = preset,
                            paperStyle = paper,
                            tilePx = tile,
                            selected = selected,
                            paid = preset.paid && !artist.value,
                            onClick = { onChoose(preset.id) },
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                        )
                    }
                    // Pads a short last row with weighted spacers so its tiles keep the same width
                    // as in full rows: 7 papers leave one tile and two spacers.
                    repeat(3 - page.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
