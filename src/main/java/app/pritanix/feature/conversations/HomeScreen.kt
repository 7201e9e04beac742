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
    val state by model.uiState.collectAsStateWithLifecycle()
    var menuOpen by remember { mutableStateOf(false) }
    var replyTo by remember { mutableStateOf<HomeTile?>(null) }
    var drawingIn by remember { mutableStateOf<String?>(null) }
    // A request from elsewhere (an accepted invitation) opens the add menu once.
    LaunchedEffect(addMenuOpening) {
        if (addMenuOpening) {
            menuOpen = true
            onAddMenuOpened()
        }
    }
    val placements = state.settlement.placements
    val pages = (placements.maxOfOrNull { it.page } ?: 0) + 1
    val pagerState = rememberPagerState { pages }
    val tiles = state.tiles.associateBy { it.conversation.conversationId }
    Box(modifier.fillMaxSize().background(NibiColors.Background).testTag("home")) {
        Column(Modifier.fillMaxSize()) {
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
            state.conversationError?.let { error ->
                Text(
                    error.resolve(LocalContext.current),
                    Modifier.padding(horizontal = 20.dp).testTag("home.error"),
                    color = NibiColors.Danger,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (state.conversationsLoaded && state.tiles.isEmpty()) {
                Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.guide_home_add_title), style = MaterialTheme.typography.titleLarge, color = NibiColors.TextPrimary)
                    Text(stringResource(R.string.guide_home_add_body), style = MaterialTheme.typography.bodyMedium, color = NibiColors.TextSecondary)
                }
            }
            HorizontalPager(pagerState, Modifier.weight(1f).fillMaxWidth()) { page ->
                BoxWithConstraints(Modifier.fillMaxSize().padding(12.dp)) {
                    // Two columns; rows as the grid style gives, with square-ish cells.
                    val cell = maxWidth / 2
                    val rowHeight = minOf(cell, maxHeight / state.layout.grid.rows)
                    placements.filter { it.page == page }.forEach { placement ->
                        val tile = tiles[placement.id] ?: return@forEach
                        Box(
                            Modifier
                                .offset(x = cell * placement.column, y = rowHeight * placement.row)
                                .size(cell * placement.size.columns, rowHeight * placement.size.rows)
                                .padding(6.dp),
                        ) {
                            HomeTileCard(
                                tile = tile,
                                pinned = placement.id in state.layout.pins,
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
        }
        Column(
            Modifier.align(Alignment.BottomEnd).padding(20.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (menuOpen) {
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
                if (!menuOpen && (state.hasPartnerProposal || state.hasFriendRequest)) {
                    AttentionDot(
                        if (state.hasPartnerProposal) NibiColors.Partner else FriendAttention,
                        stringResource(if (state.hasPartnerProposal) R.string.home_partner_request_dot else R.string.home_friend_request_dot),
                        Modifier.align(Alignment.TopEnd),
                    )
                }
            }
        }
        drawingIn?.let { conversationId ->
            newNoteContent(NewNoteChooserSlot(conversationId, true, 0f, true) { drawingIn = null })
        }
    }
    replyTo?.let { tile -> QuickReplyDialog(tile, model) { replyTo = null } }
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
    state.widgetOffer?.let { offer ->
        WidgetOfferDialog(offer.title, onAdd = model::acceptWidgetOffer, onLater = model::dismissWidgetOffer)
    }
}

/** The size a tile takes next when resized from its menu. */
private fun nextSize(size: TileSize): TileSize = when (size) {
    TileSize.ONE_BY_ONE -> TileSize.TWO_BY_ONE
    TileSize.TWO_BY_ONE -> TileSize.TWO_BY_TWO
    TileSize.TWO_BY_TWO -> TileSize.ONE_BY_TWO
    else -> TileSize.ONE_BY_ONE
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun HomeTileCard(
    tile: HomeTile,
    pinned: Boolean,
    onOpen: () -> Unit,
    onReply: () -> Unit,
    onDraw: () -> Unit,
    onPin: () -> Unit,
    onUnpin: () -> Unit,
    onResize: () -> Unit,
    onRemove: () -> Unit,
    onStreak: () -> Unit,
) {
    var menu by remember { mutableStateOf(false) }
    val conversation = tile.conversation
    val id = conversation.conversationId
    Box(
        Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(20.dp))
            .background(if (tile.isPartner) NibiColors.MossDeep else NibiColors.Surface)
            .combinedClickable(onClick = if (conversation.inaccessible) ({ menu = true }) else onOpen, onLongClick = { menu = true })
            .testTag("home.tile.$id"),
    ) {
        val bitmap = rememberLocalImage(tile.previewPath)
        if (bitmap != null) {
            Image(bitmap, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Column(Modifier.align(Alignment.BottomStart).padding(12.dp)) {
            if (tile.isPartner) {
                Text(stringResource(R.string.home_partner_badge), color = NibiColors.Partner, style = MaterialTheme.typography.labelSmall)
            }
            Text(conversation.title, color = NibiColors.TextPrimary, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (conversation.inaccessible) {
                Text(stringResource(R.string.home_no_longer_available), color = NibiColors.TextMuted, style = MaterialTheme.typography.labelSmall)
            }
            tile.commentHint?.let { hint ->
                Text(
                    hint.authorName?.let { stringResource(R.string.comments_home_snippet, it, hint.preview) } ?: hint.preview,
                    Modifier.combinedClickable(onClick = onReply).testTag("home.tile.$id.comment"),
                    color = NibiColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        StreakLabel(conversation.streak, Modifier.align(Alignment.TopEnd).padding(10.dp), onStreak)
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            if (!conversation.inaccessible) {
                DropdownMenuItem(text = { Text(stringResource(R.string.new_group_draw_it)) }, onClick = { menu = false; onDraw() })
                DropdownMenuItem(
                    text = { Text(stringResource(if (pinned) R.string.home_unpin else R.string.home_pin)) },
                    onClick = { menu = false; if (pinned) onUnpin() else onPin() },
                )
                DropdownMenuItem(text = { Text(stringResource(R.string.home_resize)) }, onClick = { menu = false; onResize() })
            }
            val remove = TileMenuContent(tile, 0)
            val removeIcon = TileMenuContent(tile, 1)
            DropdownMenuItem(
                text = { remove() },
                leadingIcon = { removeIcon() },
                onClick = { menu = false; onRemove() },
                modifier = Modifier.testTag("home.tile.$id.remove"),
            )
        }
    }
}

/** The streak's day count; a lapsed streak that can still be repaired opens the repair prompt. */
@Composable
private fun StreakLabel(streak: Streak?, modifier: Modifier, onRepair: () -> Unit) {
    val days = when (streak) {
        is Streak.Active -> streak.days
        is Streak.Lapsed -> streak.days
        else -> return
    }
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
                    AttentionDot(NibiColors.Partner, stringResource(R.string.home_partner_request_dot))
                } else if (action == HomeMenuAction.CONTACTS && friendAttention) {
                    AttentionDot(FriendAttention, stringResource(R.string.home_friend_request_dot))
                }
            }
        }
    }
}

/** A one-line reply to the comment a tile shows, sent as a comment on the tile's note. */
@Composable
private fun QuickReplyDialog(tile: HomeTile, model: HomeViewModel, onDone: () -> Unit) {
    val noteId = tile.pending?.noteId ?: tile.latest?.noteId ?: return onDone()
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    NibiConfirmDialog(
        title = tile.conversation.title,
        message = tile.commentHint?.preview,
        confirmLabel = stringResource(R.string.comments_send),
        onConfirm = {
            sending = true
            scope.launch {
                val sent = model.sendComment(noteId, text.trim())
                sending = false
                if (sent) onDone()
            }
        },
        onDismiss = onDone,
        confirmEnabled = text.isNotBlank() && !sending,
        isWorking = sending,
        extraContent = {
            NibiTextField(text, { text = it }, stringResource(R.string.home_reply), Modifier.fillMaxWidth().testTag("home.reply"))
        },
    )
}
