/*
 * Lays out a two-column grid of home tiles inside the available constraints, sizing cells so that
 * every row fits at the grid's cell aspect and centering the grid. Each placement that has a
 * matching tile is drawn as a GalleryTile positioned by an animated rect. The selected tile
 * follows its drag offset and the page scroll, and when a frame is reported it is snapped to a
 * column and row through onFrame. With nothing selected, chat panels appear under tiles that have
 * a latest note, and the tile named by draggedLabel gets a TileMenu plus four corner handles. A
 * handle drag becomes whole-cell edge deltas for onMenuAction, whose result is held in
 * coveringTarget until onMenuDismiss receives it at drag end.
 */
package app.pritanix.feature.conversations

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.home.TilePlacement
import app.pritanix.staging.R
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Grid metrics are recomputed from the current constraints on every recomposition, while drag and
 * resize progress live in remembered local state.
 */
@Composable
internal fun BoxWithConstraintsScope.HomePageContent(
    actions: TileActions,
    selectedId: String?,
    placements: ArrayList<TilePlacement>,
    tiles: Map<String, HomeTile>,
    draggedLabel: String?,
    offsetProvider: () -> Float,
    activeIndex: Int,
    tileSeed: Long,
    tileLabel: String,
    onSelect: (String?) -> Unit,
    onPlacementChange: (TilePlacement) -> Unit,
    onMove: (Int) -> Unit,
    indexProvider: () -> Int,
    onFrame: (TilePlacement, Int, Int, Int) -> Unit,
    onMenuAction: (TilePlacement, IntRect) -> TilePlacement,
    onMenuDismiss: (TilePlacement) -> Unit,
) {
    val density = LocalDensity.current
    val gap = with(density) { 10.dp.toPx() }
    val style = actions.grid
    val rows = style.rows
    val aspect = style.cellAspect
    // Cell width is the smaller of half the width left after one gap and the height-limited width.
    // For example, with maxWidth 1010, maxHeight 2000, gap 10, rows 4 and aspect 1, this is
    // min(500, 492.5), which gives 492.5.
    val cellW = min((constraints.maxWidth - gap) / 2f, ((constraints.maxHeight - gap * (rows - 1)) / rows) * aspect)
    val cellH = cellW / aspect
    // The leftover space is split evenly on both sides. With the numbers above, originX = (1010 -
    // 985 - 10) / 2 = 7.5 and originY = (2000 - 1970 - 30) / 2 = 0.
    val originX = (constraints.maxWidth - cellW * 2 - gap) / 2f
    val originY = (constraints.maxHeight - rows * cellH - gap * (rows - 1)) / 2f
    // Any selection switches the page into edit mode. In that mode the cell outlines show, other
    // tiles turn transparent, and chat panels, the menu and the handles are hidden.
    val selected = selectedId != null
    val resizeLabel = stringResource(R.string.home_resize)
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    var dropOffset by remember { mutableStateOf(Offset.Zero) }
    // One page step in pixels, used to turn the fractional page offset (offsetProvider() -
    // activeIndex) into a horizontal shift of the selected tile.
    val pageWidthPx = with(density) { 16.dp.toPx() } * 2f + constraints.maxWidth
    var coveringId by remember { mutableStateOf<String?>(null) }
    val pageWidth = constraints.maxWidth.toFloat()
    // Distance from either side of the page within which a dragged tile asks to move to the
    // neighbouring page.
    val edgePx = with(density) { PageEdge.toPx() }
    var coveringTarget by remember { mutableStateOf<TilePlacement?>(null) }
    val liftPx = with(density) { 128.dp.toPx() }
    // The margin is measured from the right and bottom edges. A tile that reaches into both of
    // them gets a new size passed to its GalleryTile.
    val marginPx = with(density) { 64.dp.toPx() }
    // Outline every grid cell while a tile is selected
    if (selected) {
        // Only two columns are outlined, matching the two-column cell width above.
        for (r in 0 until rows) for (c in 0 until 2) {
            val rect = rect(originX, cellW, gap, originY, cellH, c, r, 1, 1)
            Box(
                Modifier.offset { IntOffset(rect.left.roundToInt(), rect.top.roundToInt()) }
                    .size(
                        with(density) { (rect.right - rect.left).toDp() },
                        with(density) { (rect.bottom - rect.top).toDp() }
                    )
                    .clip(RoundedCornerShape(16.dp))
                    .border(
                        1.5.dp,
                        NibiColors.TextMuted.copy(alpha = 0.5f),
                        RoundedCornerShape(16.dp)
                    )
            )
        }
    }
    // Filtering by tiles means the getValue lookup below always finds an entry.
    val visibleTargets = placements.filter { it.id in tiles }
    visibleTargets.forEach { placement ->
        val id = placement.id
        val tile = tiles.getValue(id)
        val isSelected = selectedId == id
        // The rect returned by shown is the tile's resting position and is also the base for
        // margin overshoot and page-edge checks.
        val rect = shown(originX, cellW, gap, originY, cellH, liftPx, this@HomePageContent, placement, actions, tiles)
        key(id) {
            // How far the tile reaches into the bottom-right margin
            val overshoot = rect.right - (constraints.maxWidth - marginPx)
            val overshootY = rect.bottom - (constraints.maxHeight - marginPx)
            // A size is passed only when the tile crosses both the right and the bottom margin.
            // Crossing just one of them gives null.
            val sizeDp: DpSize? = if (overshoot > 0 && overshootY > 0) {
                with(density) { DpSize(overshoot.toDp(), overshootY.toDp()) }
            } else {
                null
            }
            val draggedThis = draggedLabel == id
            // Tiles become interactive as soon as any tile is dragged or selected, not only the
            // one under the finger.
            val dragging = draggedLabel != null || selected
            // For example, with offsetProvider() at 0.5, activeIndex 0 and pageWidthPx 1042, the
            // selected tile is shifted 521 px to the right before adding its drag.
            val baseRect = if (isSelected) {
                rect.translate(
                    Offset((offsetProvider() - activeIndex) * pageWidthPx + dragOffset.x, dragOffset.y),
                )
            } else {
                rect
            }
            val animated = animatedTileRect(baseRect, isSelected)
            // On frame, the column is the page shift plus drag x divided by one cell step (cellW +
            // gap), rounded, and the row is drag y over (cellH + gap). Afterwards the drag is
            // reset and page movement stops.
            GalleryTile(
                tile = tile,
                gradientSeed = tileSeed,
                label = tileLabel,
                actions = actions,
                overrideSize = placement.size,
                newSizeDp = sizeDp,
                pinned = draggedThis,
                onTap = { onSelect(if (draggedLabel == placement.id) null else placement.id) },
                interactive = dragging,
                onDismiss = {
                    dropOffset = Offset.Zero
                    onPlacementChange(placement)
                },
                onPlaceChanged = { delta ->
                    dragOffset = dragOffset + delta
                    val left = rect.left + dragOffset.x
                    onMove(
                        when {
                            // With pageWidth 1010 and edgePx 40, a tile whose right edge passes
                            // 970 asks for the next page (1), and one whose left edge falls under
                            // 40 asks for the previous page (-1).
                            left + rect.width > pageWidth - edgePx -> 1
                            left < edgePx -> -1
                            else -> 0
                        },
                    )
                    dropOffset = dragOffset
                },
                onFrame = {
                    val col = (((offsetProvider() - activeIndex) * pageWidthPx + dragOffset.x) / (cellW + gap))
                        .roundToInt()
                    val row = (dragOffset.y / (cellH + gap)).roundToInt()
                    onFrame(placement, indexProvider(), col, row)
                    dragOffset = Offset.Zero
                    onMove(0)
                },
                modifier = Modifier
                    .offset { IntOffset(animated.value.left.roundToInt(), animated.value.top.roundToInt()) }
                    .layout { measurable, _ ->
                        val p = measurable.measure(
                            Constraints.fixed(
                                animated.value.width.roundToInt(),
                                animated.value.height.roundToInt(),
                            ),
                        )
                        // Measuring at the exact animated size makes the tile's content follow the
                        // size animation regardless of the incoming constraints.
                        layout(p.width, p.height) { p.place(0, 0) }
                    }
                    .zIndex(if (isSelected) 1f else 0f)
                    .graphicsLayer { alpha = if (isSelected || !selected) 1f else 0f },
            )
        }
    }
    // Chat panels below tiles that have a latest note
    if (!selected) {
        // Panels are drawn only outside edit mode and only for tiles whose latest entry carries a
        // note id.
        visibleTargets.forEach { placement ->
            val tile = tiles[placement.id]
            val noteId = tile?.latest?.noteId
            if (tile == null || noteId == null) return@forEach
            val width = chatRoom(gap, liftPx, originX, cellW, originY, cellH, this@HomePageContent, placement, actions, tiles)
            // The value from chatRoom only decides whether a panel is drawn. The panel's width
            // comes from the tile rect.
            if (width <= 0f) return@forEach
            val rect = shown(
                originX,
                cellW,
                gap,
                originY,
                cellH,
                liftPx,
                this@HomePageContent,
                placement,
                actions,
                tiles,
            )
            key(placement.id) {
                // The starting alpha is fixed when a panel first enters composition under its key.
                // It starts hidden if a tile is being dragged at that moment, and visible
                // otherwise.
                val atRest = remember { Animatable(if (draggedLabel == null) 1f else 0f) }
                // The Unit key makes the fade run once per panel entry and not again on later
                // recompositions.
                LaunchedEffect(Unit) {
                    atRest.animateTo(1f)
                }
                // The panel starts one gap below the tile and stretches to the bottom of the page.
                HomeChatPanel(
                    tile = tile,
                    noteId = noteId,
                    chat = actions.chat,
                    draft = actions.chatDraft,
                    active = indexProvider() == activeIndex,
                    modifier = Modifier
                        .offset { IntOffset(rect.left.roundToInt(), (rect.bottom + gap).roundToInt()) }
                        .size(
                            with(density) { (rect.right - rect.left).toDp() },
                            with(density) { (constraints.maxHeight - rect.bottom - gap).toDp() },
                        )
                        .graphicsLayer { alpha = atRest.value },
                )
            }
        }
    }
    // While a corner resize is in progress, coveringId is set and the menu is removed.
    if (!selected && coveringId == null) {
        val menuPlacement = placements.firstOrNull { it.id == draggedLabel }
        if (menuPlacement != null) {
            val id = menuPlacement.id
            val tile = tiles[id]
            if (tile != null) {
                val rawRect = shown(
                    originX,
                    cellW,
                    gap,
                    originY,
                    cellH,
                    liftPx,
                    this@HomePageContent,
                    menuPlacement,
                    actions,
                    tiles,
                )
                // The menu follows the animated tile rect, so it moves along with the tile.
                val rect = animatedTileRect(rawRect, false)
                val widthPx = constraints.maxWidth
                val heightPx = constraints.maxHeight
                val menuOpen = actions.covering.contains(id)
                TileMenu(
                    tile = tile,
                    actions = actions,
                    open = menuOpen,
                    onDismiss = { onSelect(null) },
                    modifier = Modifier
                        .zIndex(2f)
                        .layout { measurable, _ ->
                            val p = measurable.measure(Constraints())
                            // The menu sits at the tile's right edge but is pushed back inside the
                            // page. With widthPx 1000, menu width 300 and tile right 850, x
                            // becomes 700. The floor at 0 wins when the menu is wider than the
                            // page.
                            val x = rect.value.right.roundToInt().coerceAtMost(widthPx - p.width).coerceAtLeast(0)
                            val y = rect.value.top.roundToInt()
                                .coerceAtMost(heightPx - p.height)
                                .coerceAtLeast(0)
                            layout(p.width, p.height) { p.place(x, y) }
                        },
                )
            }
        }
    }
    // Resize handles on the corners of the tile being resized or showing its menu
    val menu = placements.firstOrNull { it.id == (coveringId ?: draggedLabel) }
    // Each handle's touch box extends outward past the tile corner by one amount and inward over
    // the tile by another.
    val touchOutward = with(density) { CornerTouchOutward.toPx() }
    val touchInward = with(density) { CornerTouchInward.toPx() }
    val handleRadius = with(density) { 36.dp.toPx() } / 2f
    if (menu != null) {
        val covering = menu.id
        if (!selected) {
            // Touch boxes follow coveringTarget when it belongs to this tile, so they track the
            // cell-snapped preview during a resize, while the drawn circles below animate toward
            // the stored placement.
            val rect = covered(
                originX,
                cellW,
                gap,
                originY,
                cellH,
                liftPx,
                this@HomePageContent,
                coveringTarget?.takeIf { it.id == covering } ?: menu,
                actions,
                tiles,
            )
            // The key on the covered id makes a fresh animation start when the handles move to
            // another tile.
            val animated = key(covering) {
                animatedTileRect(
                    covered(
                        originX,
                        cellW,
                        gap,
                        originY,
                        cellH,
                        liftPx,
                        this@HomePageContent,
                        menu,
                        actions,
                        tiles,
                    ),
                    false,
                )
            }
            // Corner pairs are (column side, row side): 0 means left or top, and 1 means right or
            // bottom.
            listOf(0 to 0, 1 to 0, 0 to 1, 1 to 1).forEach { (cornerX, cornerY) ->
                val hinge = Offset(
                    if (cornerX == 1) rect.right else rect.left,
                    if (cornerY == 1) rect.bottom else rect.top,
                )
                val animatedHinge = Offset(
                    if (cornerX == 1) animated.value.right else animated.value.left,
                    if (cornerY == 1) animated.value.bottom else animated.value.top,
                )
                // For left and top corners the box begins outward of the edge. For right and
                // bottom corners it begins inward. Either way it spans from inside the tile to
                // outside it.
                val centerX = hinge.x - if (cornerX == 1) touchInward else touchOutward
                val centerY = hinge.y - if (cornerY == 1) touchInward else touchOutward
                key(covering, cornerX, cornerY) {
                    // The pointer handler is restarted only when the covered id changes, so it
                    // reads the current placement through this state instead of a captured value.
                    val targetState = rememberUpdatedState(menu)
                    Box(
                        Modifier.offset { IntOffset(centerX.roundToInt(), centerY.roundToInt()) }
                            .zIndex(3f)
                            .size(CornerTouchOutward + CornerTouchInward)
                            .semantics { contentDescription = resizeLabel }
                            .pointerInput(covering) {
                                // The accumulated drag is the total movement since the gesture
                                // started. It is cleared in onDragStart.
                                var drag = Offset.Zero
                                // The start of the drag records the covered id, which keeps the
                                // handles on this tile after the selection is cleared. Drag end
                                // hands over the last result, or the unchanged placement if
                                // nothing moved. Cancel drops the result without calling
                                // onMenuDismiss.
                                detectDragGestures(
                                    onDragStart = {
                                        drag = Offset.Zero
                                        coveringId = targetState.value.id
                                        onSelect(null)
                                    },
                                    onDragEnd = {
                                        onMenuDismiss(coveringTarget ?: targetState.value)
                                        coveringTarget = null
                                        coveringId = null
                                    },
                                    onDragCancel = {
                                        coveringTarget = null
                                        coveringId = null
                                    },
                                ) { change, amount ->
                                    change.consume()
                                    drag += amount
                                    // Dragged distance in whole cells, applied to the edges this corner moves
                                    val dx = (drag.x / (cellW + gap)).roundToInt()
                                    val dy = (drag.y / (cellH + gap)).roundToInt()
                                    // Each call sends the total delta measured from the placement
                                    // in placements, not from the previous result. Only the edges
                                    // on this corner's sides are nonzero.
                                    coveringTarget = onMenuAction(
                                        targetState.value,
                                        IntRect(
                                            left = if (cornerX == 0) dx else 0,
                                            top = if (cornerY == 0) dy else 0,
                                            right = if (cornerX == 1) dx else 0,
                                            bottom = if (cornerY == 1) dy else 0,
                                        ),
                                    )
                                }
                            },
                    ) {
                        // The circle is centered on the animated corner, placed relative to the
                        // touch box's origin, so it can slide toward its target while the touch
                        // area already sits there.
                        Box(
                            Modifier.offset {
                                IntOffset(
                                    (animatedHinge.x - centerX - handleRadius).roundToInt(),
                                    (animatedHinge.y - centerY - handleRadius).roundToInt(),
                                )
                            }
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(NibiColors.Moss)
                                .border(
                                    3.dp,
                                    NibiColors.Background,
                                    CircleShape,
                                ),
                        )
                    }
                }
            }
        }
    }
}
