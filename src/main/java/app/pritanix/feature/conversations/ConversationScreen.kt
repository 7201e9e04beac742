/*
 * Shows one conversation: live drawings, the user's note in progress and the published notes in
 * one two-column grid, with the conversation menu on top of it. ConversationViewModel feeds the
 * grid through a state holder, and the screen keeps its own flags for the new-note chooser, the
 * delete confirmation and the menu. Choosing notes, deleting them and opening or resending notes
 * all go back to the view model. ConversationMenuPanel works from its own
 * ConversationMenuViewModel. It builds its rows from whether the chat is a group and from the
 * relationship with the peer. It asks before any partner or friend change and before leaving, and
 * it calls onClosed once the model reports the user gone.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.core.ui.nibi.NibiFab
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.note.Note
import app.pritanix.staging.R
import kotlinx.coroutines.delay

/**
 * A conversation: its notes in a two-column grid, newest first. A tap opens a note (or, for a note
 * no longer available, its history); a long press starts choosing notes to delete. The plus opens
 * the new-note chooser; the menu button opens the conversation menu.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ConversationScreen(
    conversationId: String,
    title: String?,
    onOpenNote: (String) -> Unit,
    onOpenComments: (String) -> Unit,
    onOpenDraft: (String) -> Unit,
    onOpenGroup: (String) -> Unit,
    onBack: () -> Unit,
    onOpenHistory: (String, String?) -> Unit,
    onInvite: () -> Unit,
    showNewest: Boolean,
    onNewestShown: () -> Unit,
    newNoteContent: @Composable (NewNoteChooserSlot) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ConversationViewModel = hiltViewModel(),
    menuViewModel: ConversationMenuViewModel = hiltViewModel(),
) {
    // Keyed on the id, so a different conversation reloads while the same view model is kept.
    LaunchedEffect(conversationId) { viewModel.load(conversationId) }
    // The grid's items read the state through a holder that follows the view model's state.
    val uiState = remember { mutableStateOf(viewModel.uiState.value) }
    // This collects with no lifecycle awareness for as long as the screen is composed. The holder
    // starts from the current value, so the first frame already has real state rather than an
    // empty one.
    LaunchedEffect(viewModel) { viewModel.uiState.collect { uiState.value = it } }
    val state by uiState
    // One CardArrivals for the whole screen, kept across recompositions and shared by every note
    // item.
    val arrivals = remember { CardArrivals() }
    // Note ages are shown against a clock that moves on once a minute.
    val now = produceState(System.currentTimeMillis()) {
        // The loop only ends when produceState's coroutine is cancelled as the screen leaves
        // composition. The first tick comes 60 s after the starting value.
        while (true) {
            delay(60_000L)
            value = System.currentTimeMillis()
        }
    }
    // These flags use remember, not rememberSaveable, so a configuration change closes the
    // chooser, the dialog and the menu.
    var choosing by remember { mutableStateOf(false) }
    var confirmingDelete by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    // A request to show the newest note scrolls to the top once the notes are there.
    LaunchedEffect(showNewest, state.notes.firstOrNull()?.noteId) {
        // Keying on the first note id makes a request that arrives before the notes wait for them.
        // onNewestShown runs only after the scroll, and with no notes the flag stays set. Item 0
        // is the grid's first item, which is a live card or the in-progress card when one exists.
        if (showNewest && state.notes.isNotEmpty()) {
            gridState.scrollToItem(0)
            onNewestShown()
        }
    }
    // An explicit title wins, then the loaded conversation's title, then the unnamed string. So
    // with a null title and nothing loaded yet, the unnamed string shows.
    val shownTitle = title ?: state.conversation?.title ?: stringResource(R.string.conversation_unnamed)
    Box(modifier.fillMaxSize().background(NibiColors.Background).testTag("conversation")) {
        Column(Modifier.fillMaxSize()) {
            // While choosing, the title and back button give way to the two actions. Delete only
            // opens the confirmation; nothing is removed until it is confirmed.
            if (state.selecting) {
                NibiTopBar(title = null, onBack = null, actions = {
                    NibiTextAction(stringResource(R.string.conversation_stop_choosing), onClick = viewModel::clearSelection)
                    NibiTextAction(
                        stringResource(R.string.conversation_delete_selected),
                        onClick = { confirmingDelete = true },
                        color = NibiColors.Danger,
                        modifier = Modifier.testTag("conversation.delete"),
                    )
                })
            } else {
                NibiTopBar(title = shownTitle, onBack = onBack, actions = {
                    IconButton(onClick = { menuOpen = true }, modifier = Modifier.testTag("conversation.menu")) {
                        // The menu opens ConversationMenuPanel further down.
                        Icon(NibiIcons.EllipsisVertical, stringResource(R.string.conversation_menu), tint = NibiColors.TextPrimary)
                    }
                })
            }
            // A load error and a delete error can both show above the grid.
            state.error?.let { Text(it.resolve(LocalContext.current), Modifier.padding(16.dp), color = NibiColors.Danger) }
            // Tapping the delete error is the only way the screen clears it.
            state.deleteError?.let {
                Text(
                    it.resolve(LocalContext.current),
                    Modifier.padding(16.dp).clickable(onClick = viewModel::dismissDeleteError).testTag("conversation.delete-error"),
                    color = NibiColors.Danger,
                )
            }
            // weight(1f) lets the grid take whatever height is left below the bar and the error
            // texts.
            LazyVerticalGrid(
                GridCells.Fixed(2),
                Modifier.weight(1f).fillMaxWidth(),
                gridState,
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // For a conversation marked inaccessible, live cards and the draft card are shown
                // but cannot be tapped.
                val inaccessible = state.conversation?.inaccessible == true
                // Live drawings first, across the grid; tapping one joins it.
                state.drawingNow.forEach { live ->
                    item(key = "live-${live.noteId}", span = { GridItemSpan(maxLineSpan) }) {
                        // Gives an empty name when the starter is not among the loaded members or
                        // nothing is loaded.
                        val name = state.conversation?.members?.firstOrNull { it.userId == live.startedByUserId }?.displayName.orEmpty()
                        LiveNoteCard(stringResource(R.string.conversation_drawing_live, name), !inaccessible) { onOpenNote(live.noteId) }
                    }
                }
                // Then the note being made: a posting one in a cell, one still being drawn across the grid.
                state.newNoteInProgress?.let { draft ->
                    item(key = "new-note-in-progress", span = { GridItemSpan(if (draft.posting) 1 else maxLineSpan) }) {
                        // Opening the draft passes the conversation id, not a note id.
                        InProgressCard(draft, Modifier.clickable(enabled = !inaccessible) { onOpenDraft(conversationId) })
                    }
                }
                // Published notes, as the first commit's grid items compose them: staggered arrival,
                // swipe to history, tap to open (or resend waiting edits), long press to choose.
                val itemContent = ConversationScreenItemContent(
                    state.notes, uiState, state.conversation?.inaccessible == true, viewModel, onOpenHistory, onOpenNote,
                    onOpenComments, arrivals, now,
                )
                // Keys must be unique in a lazy grid, so two notes sharing a noteId would throw.
                // Each item gets only its index and reads the note through itemContent.
                itemsIndexed(state.notes, key = { _, note -> note.noteId }) { index, _ -> itemContent(this, index) }
            }
        }
        // The plus is hidden while choosing notes.
        if (!state.selecting) {
            NibiFab(
                expanded = choosing,
                onClick = { choosing = !choosing },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp).testTag("conversation.new-note"),
            )
        }
        // The slot's lambda resets choosing, so the chooser can close itself.
        if (choosing) newNoteContent(NewNoteChooserSlot(conversationId, true, 96f, true) { choosing = false })
    }
    if (confirmingDelete) {
        // The plan is read on each recomposition. The confirm button stays disabled while it holds
        // nothing to delete for everyone or for the user.
        val plan = state.deletePlan
        NibiConfirmDialog(
            title = stringResource(R.string.conversation_delete_selected),
            message = null,
            confirmLabel = stringResource(R.string.common_delete),
            onConfirm = {
                confirmingDelete = false
                viewModel.deleteSelected()
            },
            onDismiss = { confirmingDelete = false },
            confirmEnabled = plan.forEveryone.isNotEmpty() || plan.forMe.isNotEmpty(),
            destructive = true,
        )
    }
    // onClosed goes to onBack, so once the user no longer belongs to the chat they leave the
    // screen.
    if (menuOpen) {
        ConversationMenuPanel(
            conversationId = conversationId,
            onDismiss = { menuOpen = false },
            onOpenGroup = { onOpenGroup(conversationId) },
            onClosed = onBack,
            model = menuViewModel,
        )
    }
}

/** A live drawing in this conversation: who is drawing, and a tap to join while [enabled]. */
@Composable
internal fun LiveNoteCard(label: String, enabled: Boolean, onClick: () -> Unit) {
    // Clip comes before background so the fill is rounded. Padding comes after clickable so the
    // whole card is the touch target.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(NibiColors.MossDeep)
            .clickable(enabled = enabled, onClick = onClick).padding(16.dp).testTag("conversation.live"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A small round dot set before the label.
        Box(Modifier.size(10.dp).clip(CircleShape).background(NibiColors.Partner))
        Text(label, Modifier.weight(1f).padding(horizontal = 12.dp), color = NibiColors.TextPrimary, style = MaterialTheme.typography.titleSmall)
        Icon(NibiIcons.Pencil, null, tint = NibiColors.Moss)
    }
}

/**
 * A square card for the note being made, showing its preview if one loads. The label shows the
 * failure if there is one, otherwise posting or in progress, credited to "you".
 */
@Composable
private fun InProgressCard(draft: InProgress, modifier: Modifier) {
    // While this is null only the label shows.
    val bitmap = rememberLocalImage(draft.previewPath)
    Box(
        modifier.clip(RoundedCornerShape(16.dp)).background(NibiColors.SurfaceElevated).aspectRatio(1f).testTag("conversation.draft"),
        contentAlignment = Alignment.BottomStart,
    ) {
        if (bitmap != null) Image(bitmap, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // A failure message replaces the posting or in-progress text.
        Text(
            draft.failure?.resolve(LocalContext.current)
                ?: stringResource(if (draft.posting) R.string.note_description_posting else R.string.note_description_in_progress, stringResource(R.string.common_you)),
            // On its own chip, so it reads over any picture.
            Modifier.padding(8.dp).background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * The conversation menu: mute, partner requests, members, remove a friend, break up, leave a
 * group. Each row runs its action through [ConversationMenuViewModel]; the menu closes the
 * conversation once the user no longer belongs to it.
 */
@Composable
fun ConversationMenuPanel(
    conversationId: String,
    onDismiss: () -> Unit,
    onOpenGroup: () -> Unit,
    onClosed: () -> Unit,
    model: ConversationMenuViewModel = hiltViewModel(),
) {
    // Reloads only when the id changes. The model is passed in from ConversationScreen, so it
    // outlives the panel's openings.
    LaunchedEffect(conversationId) { model.load(conversationId) }
    val state by model.uiState.collectAsStateWithLifecycle()
    var confirming by remember { mutableStateOf<ConversationMenuRow?>(null) }
    // Runs again each time closed changes, and acts only when it becomes true.
    LaunchedEffect(state.closed) { if (state.closed) onClosed() }
    // The removed-partnership message below shows until the model clears the flag.
    LaunchedEffect(state.partnershipRemoved) { if (state.partnershipRemoved) model.clearPartnershipRemovedLater() }
    val isGroup = state.conversation?.isGroup == true
    val relationship = state.relationship
    // Examples: a partner gives MUTE and REMOVE_PARTNER. A friend with no proposal sent, while the
    // user has no partner, gives MUTE, PROPOSE_PARTNER and REMOVE_FRIEND. If the user already has
    // a partner, the list is MUTE and REMOVE_FRIEND. A one-to-one chat with no relationship loaded
    // gives MUTE alone.
    val rows = buildList {
        add(ConversationMenuRow.MUTE)
        if (isGroup) {
            add(ConversationMenuRow.VIEW_MEMBERS)
            add(ConversationMenuRow.LEAVE_GROUP)
        } else if (relationship != null) {
            when {
                relationship.type == RelationshipType.PARTNER -> add(ConversationMenuRow.REMOVE_PARTNER)
                state.proposalSent -> add(ConversationMenuRow.PROPOSAL_SENT)
                !state.userHasPartner -> add(ConversationMenuRow.PROPOSE_PARTNER)
            }
            if (relationship.type != RelationshipType.PARTNER) add(ConversationMenuRow.REMOVE_FRIEND)
        }
    }
    // The peer's name is preferred, then the conversation title, then an empty string.
    val name = state.peerName ?: state.conversation?.title.orEmpty()
    // The menu is itself a dialog whose confirm button only closes it. An error message takes the
    // place of the partnership notice.
    NibiConfirmDialog(
        title = state.conversation?.title ?: stringResource(R.string.conversation_menu),
        message = state.error?.resolve(LocalContext.current)
            ?: if (state.partnershipRemoved) stringResource(R.string.conversation_partnership_removed) else null,
        confirmLabel = stringResource(R.string.common_close),
        onConfirm = onDismiss,
        onDismiss = onDismiss,
        extraContent = {
            Column(Modifier.fillMaxWidth().testTag("conversation.menu.panel")) {
                rows.forEach { row ->
                    val label = when (row) {
                        // The mute label follows the current muted state.
                        ConversationMenuRow.MUTE -> stringResource(if (state.muted) R.string.conversation_unmute else R.string.conversation_mute)
                        ConversationMenuRow.PROPOSE_PARTNER -> stringResource(R.string.contacts_be_partners)
                        ConversationMenuRow.PROPOSAL_SENT -> stringResource(R.string.contacts_proposal_sent)
                        ConversationMenuRow.VIEW_MEMBERS -> stringResource(R.string.conversation_members)
                        ConversationMenuRow.REMOVE_FRIEND -> stringResource(R.string.conversation_remove_friend)
                        ConversationMenuRow.REMOVE_PARTNER -> stringResource(R.string.conversation_break_up)
                        ConversationMenuRow.LEAVE_GROUP -> stringResource(R.string.group_leave)
                    }
                    // Rows that end a relationship or membership are drawn in the danger colour.
                    val danger = row == ConversationMenuRow.REMOVE_FRIEND || row == ConversationMenuRow.REMOVE_PARTNER ||
                        row == ConversationMenuRow.LEAVE_GROUP
                    Text(
                        label,
                        Modifier
                            .fillMaxWidth()
                            .clickable(enabled = row != ConversationMenuRow.PROPOSAL_SENT && !state.leaving) {
                                // Mute acts at once and members opens the group. Leaving goes
                                // through the model's confirmingLeave below. Proposing, removing a
                                // friend and breaking up set confirming, which opens the local
                                // dialog.
                                when (row) {
                                    ConversationMenuRow.MUTE -> model.toggleMute()
                                    ConversationMenuRow.VIEW_MEMBERS -> onOpenGroup()
                                    ConversationMenuRow.LEAVE_GROUP -> model.askLeave()
                                    ConversationMenuRow.PROPOSAL_SENT -> Unit
                                    else -> confirming = row
                                }
                            }
                            .padding(vertical = 14.dp)
                            .testTag("conversation.menu.${row.name.lowercase()}"),
                        color = if (danger) NibiColors.Danger else NibiColors.TextPrimary,
                    )
                }
            }
        },
    )
    // The else branches cover REMOVE_PARTNER. confirming is cleared before the model call, so the
    // dialog closes whatever the result.
    confirming?.let { row ->
        NibiConfirmDialog(
            title = when (row) {
                ConversationMenuRow.PROPOSE_PARTNER -> stringResource(R.string.contacts_ask_partner_question, name)
                ConversationMenuRow.REMOVE_FRIEND -> stringResource(R.string.contacts_delete_question, name)
                else -> stringResource(R.string.conversation_break_up_question, name)
            },
            message = when (row) {
                ConversationMenuRow.PROPOSE_PARTNER -> stringResource(R.string.contacts_proposal_body, name)
                ConversationMenuRow.REMOVE_FRIEND -> stringResource(R.string.contacts_delete_body, name)
                else -> null
            },
            confirmLabel = stringResource(
                if (row == ConversationMenuRow.PROPOSE_PARTNER) R.string.contacts_send_proposal else R.string.common_delete,
            ),
            onConfirm = {
                confirming = null
                when (row) {
                    ConversationMenuRow.PROPOSE_PARTNER -> model.proposePartner()
                    ConversationMenuRow.REMOVE_FRIEND -> model.removeFriend()
                    else -> model.confirmBreakUp()
                }
            },
            onDismiss = { confirming = null },
            destructive = row != ConversationMenuRow.PROPOSE_PARTNER,
        )
    }
    // Driven by the model, not local state. Confirming does not close it; it stays, showing work
    // while leaving, until the model clears confirmingLeave.
    if (state.confirmingLeave) {
        NibiConfirmDialog(
            title = stringResource(R.string.conversation_leave_question, name),
            message = null,
            confirmLabel = stringResource(R.string.group_leave),
            onConfirm = model::leaveGroup,
            onDismiss = model::cancelLeave,
            destructive = true,
            isWorking = state.leaving,
        )
    }
}
