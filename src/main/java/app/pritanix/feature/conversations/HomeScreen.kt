/*
 * Draws the home screen from the view model's ui state and sends every tile gesture back to that
 * model. HomeScreen splits the saved placements by page for a horizontal pager. HomePage turns
 * each placement into pixels through homePageRect and stacks the tile card, its vertical swipe,
 * its long-press move, its corner handles and an optional chat panel below it. HomeScreen owns the
 * state all pages share: which tile's menu is open, whether a move or resize is running (which
 * freezes paging), and which tile a quick reply or new drawing is for. Pins, resizes, removals,
 * comments and streak repairs all go through HomeViewModel, and its next state redraws the tiles.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.AttentionDot
import app.pritanix.core.ui.FriendAttention
import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.core.ui.nibi.NibiFab
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.core.ui.nibi.NibiTextField
import app.pritanix.core.ui.nibi.NibiWordmark
import app.pritanix.domain.conversation.Streak
import app.pritanix.domain.home.TileSize
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import app.pritanix.core.ui.asString
import app.pritanix.core.ui.orUnnamed
import app.pritanix.core.ui.shortAge
import app.pritanix.domain.home.TilePlacement
import kotlin.math.min
import kotlin.math.roundToInt
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.graphics.graphicsLayer
import app.pritanix.core.ui.nibi.OpeningPicture
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import app.pritanix.domain.comment.Comment
import app.pritanix.staging.R
import kotlinx.coroutines.launch

/**
 * The home screen: the conversation tiles on pages of a two-column grid, each tile's menu (pin,
 * resize, remove), quick replies to comments, streak repair, the add menu and the widget offer.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeScreen(
    onOpenConversation: (String, String?) -> Unit,
    onOpenSettings: () -> Unit,
    onMenuAction: (HomeMenuAction) -> Unit,
    onOpenDraft: (String) -> Unit,
    onOpenNote: (String) -> Unit,
    newNoteContent: @Composable (NewNoteChooserSlot) -> Unit,
    addMenuOpening: Boolean,
    onAddMenuOpened: () -> Unit,
    onOpenQueueSettings: () -> Unit,
    modifier: Modifier = Modifier,
    model: HomeViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so the ui state is gathered only while the screen is at least
    // started, and each new state recomposes the screen.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Screen-local choices the view model does not hold: whether the add menu is open, the tile a
    // quick reply is for, and the conversation a new drawing is being started in. Each goes back
    // to false or null when its menu, dialog or chooser closes.
    var menuOpen by remember { mutableStateOf(false) }
    var replyTo by remember { mutableStateOf<HomeTile?>(null) }
    var drawingIn by remember { mutableStateOf<String?>(null) }
    // A request from elsewhere (an accepted invitation) opens the add menu once.
    LaunchedEffect(addMenuOpening) {
        // The effect restarts only when the flag changes value, so onAddMenuOpened lets the caller
        // reset it; if the flag stayed true, a later request with the same value would not run the
        // effect again.
        if (addMenuOpening) {
            menuOpen = true
            onAddMenuOpened()
        }
    }
    val placements = state.settlement.placements
    // The page count is the highest page any placement uses plus one. Placements on pages 0 and 2
    // give three pages, with page 1 empty, and no placements at all still give one page.
    val pages = (placements.maxOfOrNull { it.page } ?: 0) + 1
    // The count lambda reads pages, so the pager follows the placements as they gain or lose
    // pages.
    val pagerState = rememberPagerState { pages }
    // Tiles are keyed by conversation id, and placement ids are looked up in this map; a placement
    // with no matching tile is skipped when its page draws.
    val tiles = state.tiles.associateBy { it.conversation.conversationId }
    // The tile whose menu (and corner handles) shows, and whether a tile is being moved or resized.
    var menuFor by remember { mutableStateOf<String?>(null) }
    // True while a page is moving or resizing a tile. HomePage reports it through onEditing, and
    // the pager below reads it to stop horizontal paging.
    var editing by remember { mutableStateOf(false) }
    // Positional callbacks and values handed to every page, chiefly for the swipes and corner
    // handles; their arguments arrive as Any? and are cast to the types the model takes. Three
    // callbacks do nothing and one slot is null. The pin entry looks the id up among all
    // placements and pins the tile where it already sits, so an unknown id does nothing. The
    // selected set holds at most one id, that of the tile whose menu is open.
    val actions = TileActions(
        { id: Any? -> tiles[id]?.let { onOpenConversation(it.conversation.conversationId, it.conversation.title) } },
        { id: Any? -> drawingIn = id as String },
        { id: Any? -> tiles[id]?.latest?.noteId?.let(onOpenNote) },
        { id: Any? -> tiles[id]?.let(model::removeTile) },
        { id: Any?, size: Any?, column: Any?, row: Any?, page: Any? -> model.resizeTile(id as String, size as TileSize, column as Int, row as Int, page as Int) },
        { id: Any? -> model.unpin(id as String) },
        { id: Any? -> placements.firstOrNull { it.id == id }?.let { model.pin(it.id, it.column, it.row, it.page) } },
        { _: Any?, _: Any?, _: Any?, _: Any?, _: Any? -> },
        state.layout.pins.keys,
        state.layout.grid,
        setOfNotNull(menuFor),
        { _: Any? -> },
        { },
        { tile: Any? -> model.openStreak(tile as HomeTile) },
        model::swipeReached,
        null,
        remember { HomeChatDraft() },
    )
    Box(modifier.fillMaxSize().background(NibiColors.Background).testTag("home")) {
        Column(Modifier.fillMaxSize()) {
            // Top bar: the wordmark, a weighted spacer that pushes everything after it to the far
            // end, then the settings button.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NibiWordmark()
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onOpenSettings, modifier = Modifier.testTag("home.settings")) {
                    Icon(NibiIcons.Settings, stringResource(R.string.home_settings), tint = NibiColors.TextPrimary)
                }
            }
            // The error is resolved to text with the current context and shown under the top bar;
            // with no error nothing is drawn here.
            state.conversationError?.let { error ->
                Text(
                    error.resolve(LocalContext.current),
                    Modifier.padding(horizontal = 20.dp).testTag("home.error"),
                    color = NibiColors.Danger,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The guide shows only after conversations have loaded, so a still-loading state does
            // not flash it; the pager still draws its single empty page below.
            if (state.conversationsLoaded && state.tiles.isEmpty()) {
                Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.guide_home_add_title), style = MaterialTheme.typography.titleLarge, color = NibiColors.TextPrimary)
                    Text(stringResource(R.string.guide_home_add_body), style = MaterialTheme.typography.bodyMedium, color = NibiColors.TextSecondary)
                }
            }
            // While a tile is moved or resized the pages hold still.
            HorizontalPager(pagerState, Modifier.weight(1f).fillMaxWidth(), userScrollEnabled = !editing) { page ->
                BoxWithConstraints(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // Each page gets only its own placements but the full tile map and the shared
                    // menu and editing state, so all pages see the same menuFor. onTileMoved
                    // delivers id, page, column, row, which are reordered for model.pin. The
                    // menu's resize passes nextSize together with the tile's current top-left cell
                    // and page.
                    HomePage(
                        page = page,
                        placements = placements.filter { it.page == page },
                        tiles = tiles,
                        actions = actions,
                        menuFor = menuFor,
                        onMenu = { menuFor = it },
                        onEditing = { editing = it },
                        onTileMoved = { id, toPage, column, row -> model.pin(id, column, row, toPage) },
                        model = model,
                        selfUserId = state.selfUserId,
                    ) { tile, placement, menuOpen ->
                        HomeTileCard(
                            tile = tile,
                            size = placement.size,
                            pinned = placement.id in state.layout.pins,
                            menuOpen = menuOpen,
                            onMenu = { open -> menuFor = if (open) placement.id else null },
                            onOpen = { onOpenConversation(tile.conversation.conversationId, tile.conversation.title) },
                            onReply = { replyTo = tile },
                            onDraw = { drawingIn = tile.conversation.conversationId },
                            onPin = { model.pin(placement.id, placement.column, placement.row, placement.page) },
                            onUnpin = { model.unpin(placement.id) },
                            onResize = {
                                model.resizeTile(placement.id, nextSize(placement.size), placement.column, placement.row, placement.page)
                            },
                            onRemove = { model.removeTile(tile) },
                            onStreak = { model.openStreak(tile) },
                        )
                    }
                }
            }
        }
        // The bottom-right stack: when open, the add menu sits above the button, 12 dp apart, both
        // aligned to the right edge.
        Column(
            Modifier.align(Alignment.BottomEnd).padding(20.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (menuOpen) {
                // Choosing an action closes the menu first and then hands the action to the
                // caller.
                HomeAddMenu(
                    partnerAttention = state.hasPartnerProposal,
                    friendAttention = state.hasFriendRequest,
                    onAction = { action ->
                        menuOpen = false
                        onMenuAction(action)
                    },
                )
            }
            Box {
                NibiFab(expanded = menuOpen, onClick = { menuOpen = !menuOpen }, modifier = Modifier.testTag("home.add"))
                // The dot shows only while the menu is closed, because the open menu marks its
                // contacts row instead. A partner proposal takes the partner colour and label over
                // a friend request.
                if (!menuOpen && (state.hasPartnerProposal || state.hasFriendRequest)) {
                    AttentionDot(
                        if (state.hasPartnerProposal) NibiColors.Partner else FriendAttention,
                        stringResource(if (state.hasPartnerProposal) R.string.home_partner_request_dot else R.string.home_friend_request_dot),
                        Modifier.align(Alignment.TopEnd),
                    )
                }
            }
        }
        // The new-note chooser is drawn last in the screen's box, above the pages and the button
        // stack; its callback clears drawingIn, which removes it.
        drawingIn?.let { conversationId ->
            newNoteContent(NewNoteChooserSlot(conversationId, true, 0f, true) { drawingIn = null })
        }
    }
    // replyTo is cleared through onDone, which QuickReplyDialog calls on dismiss, after a
    // successful send, and at once when the tile has no note.
    replyTo?.let { tile -> QuickReplyDialog(tile, model) { replyTo = null } }
    // A null repairsLeft counts as zero. The confirm button therefore stays off until the count
    // has loaded and is above zero, and the count line appears only once it has loaded.
    state.streakRepair?.let { prompt ->
        NibiConfirmDialog(
            title = stringResource(R.string.streak_repair_title, prompt.name),
            message = if (prompt.loaded) stringResource(R.string.streak_repair_left, prompt.repairsLeft ?: 0) else null,
            confirmLabel = stringResource(R.string.streak_repair_action),
            onConfirm = model::repairStreak,
            onDismiss = model::dismissStreakRepair,
            confirmEnabled = prompt.loaded && (prompt.repairsLeft ?: 0) > 0,
            isWorking = prompt.busy,
            errorText = if (prompt.failed) stringResource(R.string.streak_repair_failed) else null,
        )
    }
    // The dialog shows for as long as the state holds an offer; both answers go to the model.
    state.widgetOffer?.let { offer ->
        WidgetOfferDialog(offer.title, onAdd = model::acceptWidgetOffer, onLater = model::dismissWidgetOffer)
    }
}

/** The size a tile takes next when resized from its menu. */
private fun nextSize(size: TileSize): TileSize = when (size) {
    // The cycle runs 1×1, 2×1, 2×2, 1×2. ONE_BY_TWO has no branch of its own, so it falls to the
    // else branch and returns to ONE_BY_ONE, as would any other size.
    TileSize.ONE_BY_ONE -> TileSize.TWO_BY_ONE
    TileSize.TWO_BY_ONE -> TileSize.TWO_BY_TWO
    TileSize.TWO_BY_TWO -> TileSize.ONE_BY_TWO
    else -> TileSize.ONE_BY_ONE
}

/** How far a tile is swiped before letting go acts, and how far it can travel. */
private val SwipeActivation = 64.dp
/**
 * HomePage converts both to pixels with the screen density; at density 2.5, 64 dp is 160 px and 96
 * dp is 240 px.
 */
private val SwipeTravel = 96.dp

/**
 * On release: past the line upward starts a new note, past it downward carries the latest note on;
 * otherwise the tile springs home.
 */
private suspend fun releaseSwipe(
    total: Float,
    activationPx: Float,
    canDraw: Boolean,
    tile: HomeTile,
    actions: TileActions,
    offset: Animatable<Float, AnimationVector1D>,
    armed: BooleanArray,
) {
    // Cleared first, so every outcome leaves the tile unarmed.
    armed[0] = false
    // Upward drags give negative totals, and the up case is tested first. With a 160 px line, a
    // total of -170 starts a note and -150 springs back. An upward swipe when canDraw is false and
    // a downward swipe with no latest note both end in the spring-back branch.
    val noteId = tile.latest?.noteId
    val id = tile.conversation.conversationId
    if (total <= -activationPx && canDraw) {
        // A new note is drawn: a handoff staged for the latest note is dropped.
        if (noteId != null && OpeningPicture.handoffState?.noteId == noteId) OpeningPicture.handoffState = null
        actions.newNote(id)
        // Damping 0.8 with stiffness 1500 returns the tile quickly with only slight overshoot; the
        // spring-back branch uses the same spring.
        offset.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 1500f))
    } else if (total >= activationPx && noteId != null) {
        actions.continueLatest(id)
        // The carried swipe puts the tile back at once.
        offset.snapTo(0f)
    } else {
        // An aborted swipe hands the latest note to OpeningPicture.cancel; with no latest note
        // nothing is cancelled.
        if (noteId != null) OpeningPicture.cancel(noteId)
        offset.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 1500f))
    }
}

/** Reach of a corner handle's touch box outside and inside the tile's corner. */
private val CornerTouchOutward = 20.dp
/**
 * Together the two reaches make each handle's box 48 dp square. The corner lies 20 dp in from the
 * box's outer sides and 28 dp from its inner ones.
 */
private val CornerTouchInward = 28.dp

/**
 * One page of the home grid: two columns and the grid style's rows of cells, as large as the page
 * allows and centred in it. A long press opens a tile's menu and shows its corner handles; moving
 * the finger then carries the tile, which is pinned to the cell it is dropped on. A corner handle
 * resizes the tile cell by cell. While either runs every cell is outlined.
 */
@Composable
private fun BoxWithConstraintsScope.HomePage(
    page: Int,
    placements: List<TilePlacement>,
    tiles: Map<String, HomeTile>,
    actions: TileActions,
    menuFor: String?,
    onMenu: (String?) -> Unit,
    onEditing: (Boolean) -> Unit,
    onTileMoved: (String, Int, Int, Int) -> Unit,
    model: HomeViewModel,
    selfUserId: String?,
    tileContent: @Composable (HomeTile, TilePlacement, Boolean) -> Unit,
) {
    val density = LocalDensity.current
    // The gap between cells in pixels; the cell size and both origins below depend on it.
    val gap = with(density) { 10.dp.toPx() }
    // The row count and cell shape come from the grid style in actions. SQUARES gives square
    // cells, and DRAWINGS gives cells 0.8 times as wide as they are tall.
    val rows = actions.grid.rows
    val aspect = actions.grid.cellAspect
    // Fits two columns across and the rows down, taking the tighter limit. Example: 1000×2000 px,
    // gap 30, 3 rows, aspect 0.8 gives min(485, 517.3) = 485, so cellH = 606.25.
    val cellW = min((constraints.maxWidth - gap) / 2f, ((constraints.maxHeight - gap * (rows - 1)) / rows) * aspect)
    val cellH = cellW / aspect
    // Centres the grid in the leftover space.
    val originX = (constraints.maxWidth - cellW * 2 - gap) / 2f
    val originY = (constraints.maxHeight - rows * cellH - gap * (rows - 1)) / 2f
    // Handed to every tile's swipe follower; it lives as long as this page stays composed.
    val scope = rememberCoroutineScope()
    // Gesture state for this page: the dragged tile's offset and id, then the handles' grabbed
    // placement, resizing id and live preview span. grabbed and resizing are passed into every
    // HomePageResizeHandler on the page.
    val dragOffset = remember { mutableStateOf<Offset?>(Offset.Zero) }
    var draggedId by remember { mutableStateOf<String?>(null) }
    val grabbed = remember { mutableStateOf<TilePlacement?>(null) }
    val resizing = remember { mutableStateOf<String?>(null) }
    var resizePreview by remember { mutableStateOf<Pair<String, GridSpan>?>(null) }
    // A running move or resize. It outlines the cells, turns off swipes, hides the tile menu and
    // the chat panels on this page, and through onEditing stops paging.
    val selected = draggedId != null || resizing.value != null
    // Reported from an effect after composition, and again only when the flag flips.
    LaunchedEffect(selected) { onEditing(selected) }
    // Converts a pixel rect into the dp size that Modifier.size takes.
    fun Rect.dpSize() = with(density) { DpSize(width.toDp(), height.toDp()) }
    // Every grid cell is outlined while a tile is moved or resized.
    if (selected) {
        // Two columns per row, each cell a 1×1 span at the same pixels a tile in that cell would
        // use.
        for (r in 0 until rows) for (c in 0 until 2) {
            val cell = homePageRect(originX, cellW, gap, originY, cellH, c, r, 1, 1)
            Box(
                Modifier.offset { IntOffset(cell.left.roundToInt(), cell.top.roundToInt()) }
                    .size(cell.dpSize())
                    .border(1.5.dp, NibiColors.TextMuted.copy(alpha = 0.5f), RoundedCornerShape(16.dp)),
            )
        }
    }
    // A placement without a tile draws nothing. key binds each tile's remembered swipe and handle
    // state to its id, so that state stays with the tile when placements change order.
    placements.forEach { placement ->
        val tile = tiles[placement.id] ?: return@forEach
        key(placement.id) {
            // A live resize shows its snapped span before it is saved.
            val span = resizePreview?.takeIf { it.first == placement.id }?.second ?: GridSpan(placement.column, placement.row, placement.size)
            val rect = homePageRect(originX, cellW, gap, originY, cellH, span.column, span.row, span.size.columns, span.size.rows)
            val moving = draggedId == placement.id
            // Only the dragged tile follows the finger.
            val shown = if (moving) rect.translate(dragOffset.value ?: Offset.Zero) else rect
            // The long-press detector restarts only when its keys change, so it reads the
            // placement through this holder rather than the one it captured when it started.
            val latest = rememberUpdatedState(placement)
            // A swipe up past the line starts a new note here, a swipe down carries the latest note
            // on; the tile follows the finger with resistance past the line.
            val swipe = remember { Animatable(0f) }
            // A one-slot array shared by the follower and releaseSwipe; writes to it do not
            // trigger recomposition.
            val armed = remember { BooleanArray(1) }
            // The running total of the vertical drag in pixels, negative upward; it is set back to
            // zero at release, before the outcome is chosen.
            var swiped by remember { mutableFloatStateOf(0f) }
            val activationPx = with(density) { SwipeActivation.toPx() }
            // An inaccessible conversation cannot start a new note by swiping up.
            val canDraw = !tile.conversation.inaccessible
            // Built anew on each composition from the current values, and called with the running
            // total on every drag delta.
            val follow = GalleryTileFollow(
                activationPx, canDraw, tile.latest?.noteId, armed, actions, with(density) { SwipeTravel.toPx() }, scope, swipe,
            )
            // offset and size place the span, and zIndex draws a moved tile over its neighbours.
            // The swipe shift is read inside graphicsLayer, so the animation redraws the layer
            // without recomposing or laying out the tile. The vertical swipe is switched off while
            // a move or resize runs.
            Box(
                Modifier.offset { IntOffset(shown.left.roundToInt(), shown.top.roundToInt()) }
                    .size(shown.dpSize())
                    .zIndex(if (moving) 1f else 0f)
                    .graphicsLayer { translationY = swipe.value }
                    .draggable(
                        rememberDraggableState { delta ->
                            swiped += delta
                            // The follower receives the whole total rather than the delta, so it
                            // can compare the full swipe with the activation line.
                            follow(swiped)
                        },
                        Orientation.Vertical,
                        enabled = !selected,
                        onDragStopped = {
                            val total = swiped
                            swiped = 0f
                            releaseSwipe(total, activationPx, canDraw, tile, actions, swipe, armed)
                        },
                    )
                    .pointerInput(placement.id, page, originX, originY, cellW, cellH, rows) {
                        // The pointerInput keys restart this detector when the page or the grid
                        // geometry changes, so its lambdas never use a stale origin or cell size.
                        // At the end, the last offset is read before the dragged id is cleared. It
                        // is then passed to the function tileDragEnd builds from this page's
                        // geometry, and any drop that function reports is forwarded to
                        // onTileMoved.
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                dragOffset.value = Offset.Zero
                                draggedId = latest.value.id
                            },
                            onDrag = { change, amount ->
                                change.consume()
                                // Moving off the press closes the menu and lets the tile follow the finger.
                                onMenu(null)
                                dragOffset.value = (dragOffset.value ?: Offset.Zero) + amount
                            },
                            onDragEnd = {
                                val last = dragOffset.value
                                draggedId = null
                                tileDragEnd(
                                    dragOffset, {}, {}, { page }, { page.toFloat() }, constraints.maxWidth.toFloat(), latest.value,
                                    originX, cellW, gap, originY, cellH, rows, page,
                                ) { id, toPage, column, row -> onTileMoved(id, toPage, column, row) }(last)
                            },
                            onDragCancel = {
                                draggedId = null
                                dragOffset.value = Offset.Zero
                            },
                        )
                    },
            ) {
                // The card's menu shows only for the tile named in menuFor, and only while no move
                // or resize runs.
                tileContent(tile, placement, menuFor == placement.id && !selected)
            }
            // Corner handles on the tile whose menu shows, or that is being resized.
            if (menuFor == placement.id || resizing.value == placement.id) {
                // The handlers are remembered without the placement's size or cell among their
                // keys. This holder is updated on every composition, so they still read the
                // current placement.
                val latestPlacement = remember(placement.id) { mutableStateOf(placement) }.apply { value = placement }
                // Corners are written as (x, y), where 1 means the right or bottom edge: top-left,
                // top-right, bottom-left, bottom-right.
                listOf(0 to 0, 1 to 0, 0 to 1, 1 to 1).forEach { (cornerX, cornerY) ->
                    val touchOutward = with(density) { CornerTouchOutward.toPx() }
                    val touchInward = with(density) { CornerTouchInward.toPx() }
                    // The hinge sits on the saved or previewed span, not on the dragged position.
                    val hingeX = if (cornerX == 1) rect.right else rect.left
                    val hingeY = if (cornerY == 1) rect.bottom else rect.top
                    // The touch box reaches touchOutward outside the corner and touchInward inside it.
                    val boxX = hingeX - if (cornerX == 1) touchInward else touchOutward
                    val boxY = hingeY - if (cornerY == 1) touchInward else touchOutward
                    // A handler is rebuilt when the tile, corner, page, origin or cell size
                    // changes; the gap and the row count are not among its keys.
                    val handler = remember(placement.id, cornerX, cornerY, page, originX, originY, cellW, cellH) {
                        HomePageResizeHandler(
                            cornerX, cornerY,
                            { id, next -> resizePreview = id to next },
                            { onMenu(it) },
                            actions, page,
                            { resizePreview = null },
                            latestPlacement, grabbed, resizing,
                            originX, cellW, gap, originY, cellH, rows,
                        )
                    }
                    // The handler serves as both the key and the gesture code, so a rebuilt
                    // handler restarts input on this box.
                    Box(
                        Modifier.offset { IntOffset(boxX.roundToInt(), boxY.roundToInt()) }
                            .zIndex(3f)
                            .size(CornerTouchOutward + CornerTouchInward)
                            .semantics { contentDescription = "resize" }
                            .testTag("home.tile.${placement.id}.corner.$cornerX$cornerY")
                            .pointerInput(handler, handler),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The 36 dp dot is shifted by half the difference between the reaches, 4
                        // dp toward the outside, so its centre lands exactly on the tile's corner
                        // rather than on the box's centre.
                        Box(
                            Modifier.offset(
                                (if (cornerX == 1) CornerTouchInward - CornerTouchOutward else CornerTouchOutward - CornerTouchInward) / 2,
                                (if (cornerY == 1) CornerTouchInward - CornerTouchOutward else CornerTouchOutward - CornerTouchInward) / 2,
                            )
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(NibiColors.Moss)
                                .border(3.dp, NibiColors.Background, CircleShape),
                        )
                    }
                }
            }
        }
    }
    // Chats under tiles that have free cells below them and a note to talk about, while no tile is moved.
    if (!selected) {
        // Each tile needs a note to talk about. A pending note is preferred over the latest one,
        // and a tile with neither gets no panel.
        placements.forEach { placement ->
            val tile = tiles[placement.id] ?: return@forEach
            val noteId = tile.pending?.noteId ?: tile.latest?.noteId ?: return@forEach
            // A tile is blocked when another tile starts at or below the row under this one and
            // shares a column with it. Example: a 1×1 tile at column 0, row 0 has below = 1; a
            // tile at column 0, row 2 blocks it, but one at column 1, row 2 does not.
            val below = placement.row + placement.size.rows
            val blocked = placements.any { other ->
                other.id != placement.id && other.row >= below &&
                    other.column < placement.column + placement.size.columns && other.column + other.size.columns > placement.column
            }
            val rect = homePageRect(originX, cellW, gap, originY, cellH, placement.column, placement.row, placement.size.columns, placement.size.rows)
            // Room runs from one gap under the tile to the page's bottom, in pixels. At density
            // 2.5 a panel needs 240 px: a tile ending at 1700 on a 2000 px page with a 25 px gap
            // leaves 275 px, which is enough.
            val room = constraints.maxHeight - rect.bottom - gap
            // A non-positive or too small room means there is no panel under this tile.
            if (blocked || room < with(density) { 96.dp.toPx() }) return@forEach
            // The chat- prefix keeps panel keys apart from the tile keys above, which are the bare
            // ids.
            key("chat-" + placement.id) {
                HomeChatPanel(
                    tile, noteId, model, selfUserId,
                    Modifier.offset { IntOffset(rect.left.roundToInt(), (rect.bottom + gap).roundToInt()) }
                        .size(with(density) { DpSize(rect.width.toDp(), room.toDp()) }),
                )
            }
        }
    }
}

/**
 * The chat under a tile with free cells below it: the comments on the tile's note as bubbles (the
 * caller's own on moss, the others' on paper) and a line to reply.
 */
@Composable
private fun HomeChatPanel(tile: HomeTile, noteId: String, model: HomeViewModel, selfUserId: String?, modifier: Modifier) {
    // The thread flow is created once per note id, so recompositions keep collecting the same
    // flow; the list is empty until the flow's first value arrives.
    val comments by remember(noteId) { model.thread(noteId) }.collectAsStateWithLifecycle(emptyList())
    // The draft is tied to the note id, so when the tile's note changes a fresh draft replaces the
    // old one.
    val draft = remember(noteId) { HomeChatDraft().apply { this.noteId = noteId } }
    // sending blocks a second send while one is in flight, and it is cleared whether or not the
    // send succeeds.
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Column(
        modifier.clip(RoundedCornerShape(20.dp)).background(NibiColors.Surface).padding(8.dp)
            .testTag("home.chat.${tile.conversation.conversationId}"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Newest at the bottom, next to the reply line.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), reverseLayout = true, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Reversing both the list and the layout puts the list's last comment at the bottom.
            // Comment ids serve as item keys and must be unique within the thread.
            items(comments.asReversed(), key = { it.commentId }) { comment ->
                val mine = comment.authorUserId == selfUserId
                Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
                    HomeBubble(comment, mine)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field writes straight into the draft, and the send button's enabled state reads
            // the same draft through sendable.
            NibiTextField(draft.text, { draft.text = it }, stringResource(R.string.home_reply), Modifier.weight(1f).testTag("home.chat.reply"))
            IconButton(
                onClick = {
                    sending = true
                    scope.launch {
                        // The text is cleared only when sendComment returns true; after a false
                        // result the typed reply stays for another try.
                        if (model.sendComment(noteId, draft.text.trim())) draft.text = ""
                        sending = false
                    }
                },
                enabled = draft.sendable && !sending,
            ) {
                Icon(NibiIcons.Send, stringResource(R.string.comments_send), tint = NibiColors.Moss)
            }
        }
    }
}

/** One comment in a home chat: at most 280 dp wide, on moss when it is the caller's, on paper otherwise. */
@Composable
private fun HomeBubble(comment: Comment, mine: Boolean) {
    // The caller's comments get the deeper moss fill with primary text, and everyone else's get
    // paper with on-moss text.
    Box(
        Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp)).background(if (mine) NibiColors.MossDeep else NibiColors.Paper)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(comment.body, color = if (mine) NibiColors.TextPrimary else NibiColors.OnMoss, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A tile: its picture under a scrim, the title with how long ago it was drawn, the comment cue (a
 * dot on a 1×1 tile, the comment's start on larger ones), the streak, the partner's heart, the pin,
 * and its menu.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun HomeTileCard(
    tile: HomeTile,
    size: TileSize,
    pinned: Boolean,
    menuOpen: Boolean,
    onMenu: (Boolean) -> Unit,
    onOpen: () -> Unit,
    onReply: () -> Unit,
    onDraw: () -> Unit,
    onPin: () -> Unit,
    onUnpin: () -> Unit,
    onResize: () -> Unit,
    onRemove: () -> Unit,
    onStreak: () -> Unit,
) {
    val conversation = tile.conversation
    val id = conversation.conversationId
    // A tap on an inaccessible conversation opens the menu rather than the conversation, and a
    // long press always opens the menu.
    Box(
        Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(20.dp))
            .background(if (tile.isPartner) NibiColors.MossDeep else NibiColors.Surface)
            .combinedClickable(onClick = if (conversation.inaccessible) ({ onMenu(true) }) else onOpen, onLongClick = { onMenu(true) })
            .testTag("home.tile.$id"),
    ) {
        // The preview is loaded from a local path; until a bitmap is available, only the card
        // colour shows under the scrim.
        val bitmap = rememberLocalImage(tile.previewPath)
        if (bitmap != null) {
            Image(bitmap, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // The scrim fades to 55% black along the bottom so the caption stays readable over any art.
        Box(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(88.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f)))),
        )
        val hint = tile.commentHint
        // The unavailable label wins over the age; with nothing drawn there is no age.
        val recency = if (conversation.inaccessible) {
            stringResource(R.string.home_no_longer_available)
        } else {
            // The age is measured against the clock at composition time, so it moves on only when
            // the card recomposes.
            tile.drawnAt?.let { shortAge(it, System.currentTimeMillis()).asString() }
        }
        Row(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 14.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The title takes the width left over and ends in an ellipsis, leaving room for the
            // dot and the age beside it.
            Text(
                conversation.title.orUnnamed(),
                Modifier.weight(1f),
                color = NibiColors.TextPrimary,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleLarge.copy(shadow = CaptionShadow),
            )
            // On a 1×1 tile the comment cue shrinks to a dot.
            if (hint != null && size == TileSize.ONE_BY_ONE) {
                val what = stringResource(R.string.comments_new_indicator)
                Box(
                    Modifier.padding(start = 8.dp, bottom = 6.dp).size(10.dp).clip(CircleShape).background(NibiColors.Partner)
                        .combinedClickable(onClick = onReply)
                        .semantics { text = AnnotatedString(what) }
                        .testTag("home.tile.$id.comment"),
                )
            }
            if (recency != null) {
                Text(
                    recency,
                    Modifier.padding(start = 8.dp),
                    color = NibiColors.TextPrimary.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelLarge.copy(shadow = CaptionShadow),
                )
            }
        }
        // Larger tiles show the comment on one line, 48 dp up from the bottom and clear of the
        // caption row. With an author name it uses the snippet format, otherwise the bare preview,
        // and a tap opens the quick reply.
        if (hint != null && size != TileSize.ONE_BY_ONE) {
            Text(
                hint.authorName?.let { stringResource(R.string.comments_home_snippet, it, hint.preview) } ?: hint.preview,
                Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 48.dp)
                    .combinedClickable(onClick = onReply).testTag("home.tile.$id.comment"),
                color = NibiColors.TextPrimary.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyMedium.copy(shadow = CaptionShadow),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The streak label and the pin share the top-left corner, so the pin appears only on tiles
        // without a streak.
        if (conversation.streak != null) {
            StreakLabel(conversation.streak, Modifier.align(Alignment.TopStart).padding(10.dp), onStreak)
        } else if (pinned) {
            Icon(
                NibiIcons.Pin,
                stringResource(R.string.home_pinned),
                Modifier.align(Alignment.TopStart).padding(10.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.35f))
                    .padding(5.dp).size(16.dp),
                tint = NibiColors.TextPrimary,
            )
        }
        if (tile.isPartner) {
            Icon(
                NibiIcons.HeartFilled,
                stringResource(R.string.home_partner_badge),
                Modifier.align(Alignment.TopEnd).padding(12.dp).size(24.dp),
                tint = NibiColors.Partner,
            )
        }
        tile.drawingName?.let { name -> DrawingNowMark(name, Modifier.align(Alignment.TopEnd).padding(10.dp)) }
        // An inaccessible conversation's menu holds only the remove item. Every item closes the
        // menu before running its action.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { onMenu(false) }) {
            if (!conversation.inaccessible) {
                DropdownMenuItem(text = { Text(stringResource(R.string.new_group_draw_it)) }, onClick = { onMenu(false); onDraw() })
                DropdownMenuItem(
                    text = { Text(stringResource(if (pinned) R.string.home_unpin else R.string.home_pin)) },
                    onClick = { onMenu(false); if (pinned) onUnpin() else onPin() },
                )
                DropdownMenuItem(text = { Text(stringResource(R.string.home_resize)) }, onClick = { onMenu(false); onResize() })
            }
            val remove = TileMenuContent(tile, 0)
            val removeIcon = TileMenuContent(tile, 1)
            DropdownMenuItem(
                text = { remove() },
                leadingIcon = { removeIcon() },
                onClick = { onMenu(false); onRemove() },
                modifier = Modifier.testTag("home.tile.$id.remove"),
            )
        }
    }
}

/** Who is drawing in a conversation right now: a pencil and their name on a dark pill. */
@Composable
internal fun DrawingNowMark(label: String, modifier: Modifier = Modifier) {
    // One line with an ellipsis, so a long name cannot push the pill onto a second line.
    Row(
        modifier.clip(RoundedCornerShape(12.dp)).background(Color.Black.copy(alpha = 0.45f)).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(NibiIcons.Pencil, null, Modifier.size(12.dp), tint = NibiColors.Moss)
        Text(label, color = NibiColors.TextPrimary, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Keeps the caption readable over any picture. */
private val CaptionShadow = Shadow(Color.Black.copy(alpha = 0.5f), Offset(0f, 1f), 6f)

/** The streak's day count; a lapsed streak that can still be repaired opens the repair prompt. */
@Composable
private fun StreakLabel(streak: Streak?, modifier: Modifier, onRepair: () -> Unit) {
    // Only active and lapsed streaks get a label; a null streak, or any other kind, draws nothing.
    val days = when (streak) {
        is Streak.Active -> streak.days
        is Streak.Lapsed -> streak.days
        else -> return
    }
    // A lapsed streak shows in the warning colour and is clickable; an active one is gold and
    // ignores taps.
    val lapsed = streak is Streak.Lapsed
    Text(
        stringResource(R.string.streak_days_short, days),
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (lapsed) NibiColors.Warning else NibiColors.Gold)
            .combinedClickable(enabled = lapsed, onClick = onRepair)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = NibiColors.OnMoss,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * The add menu: one row per HomeMenuAction entry, in declaration order, each tagged with the
 * entry's lowercase name, such as home.menu.create_group. The when that picks each row's string
 * has no else branch, so a new entry needs its own string before this compiles.
 */
@Composable
private fun HomeAddMenu(partnerAttention: Boolean, friendAttention: Boolean, onAction: (HomeMenuAction) -> Unit) {
    Column(
        Modifier.width(260.dp).clip(RoundedCornerShape(20.dp)).background(NibiColors.SurfaceElevated).padding(vertical = 8.dp),
    ) {
        HomeMenuAction.entries.forEach { action ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .combinedClickable(onClick = { onAction(action) })
                    .padding(horizontal = 20.dp, vertical = 14.dp)
                    .testTag("home.menu.${action.name.lowercase()}"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(
                        when (action) {
                            HomeMenuAction.ADD -> R.string.home_menu_add
                            HomeMenuAction.SCAN -> R.string.home_menu_scan
                            HomeMenuAction.CREATE_GROUP -> R.string.home_menu_new_group
                            HomeMenuAction.CONTACTS -> R.string.home_menu_contacts
                        },
                    ),
                    Modifier.weight(1f),
                    color = NibiColors.TextPrimary,
                )
                // Waiting requests are marked on the contacts row.
                if (action == HomeMenuAction.CONTACTS && partnerAttention) {
                    // A partner proposal takes precedence on the contacts row, and the friend dot
                    // shows only when there is no partner proposal.
                    AttentionDot(NibiColors.Partner, stringResource(R.string.home_partner_request_dot))
                } else if (action == HomeMenuAction.CONTACTS && friendAttention) {
                    AttentionDot(FriendAttention, stringResource(R.string.home_friend_request_dot))
                }
            }
        }
    }
}

/**
 * A reply to the comment a tile shows, sent as a comment on the tile's note. The draft sends only
 * when it is not blank and within the comment limits (8 KiB, 280 characters).
 */
@Composable
private fun QuickReplyDialog(tile: HomeTile, model: HomeViewModel, onDone: () -> Unit) {
    // With no pending or latest note there is nothing to reply to, so onDone runs at once and
    // nothing is drawn; a pending note is preferred over the latest.
    val noteId = tile.pending?.noteId ?: tile.latest?.noteId ?: return onDone()
    // Keyed by note id like the chat panel's draft, so a reply to a different note starts empty.
    val draft = remember(noteId) { HomeChatDraft().apply { this.noteId = noteId } }
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    NibiConfirmDialog(
        title = tile.conversation.title,
        message = tile.commentHint?.preview,
        confirmLabel = stringResource(R.string.comments_send),
        onConfirm = {
            sending = true
            scope.launch {
                // The dialog closes only after a successful send. On failure it stays open with
                // the typed text, and the confirm button comes back once sending is cleared.
                val sent = model.sendComment(noteId, draft.text.trim())
                sending = false
                if (sent) {
                    draft.text = ""
                    onDone()
                }
            }
        },
        onDismiss = onDone,
        confirmEnabled = draft.sendable && !sending,
        isWorking = sending,
        extraContent = {
            NibiTextField(draft.text, { draft.text = it }, stringResource(R.string.home_reply), Modifier.fillMaxWidth().testTag("home.reply"))
        },
    )
}
