/*
 * Shows a note's saved versions newest first in a horizontal pager, loaded by NoteHistoryViewModel
 * and drawn from its uiState. The screen scrolls once to a requested version, asks the view model
 * to refresh the settled page and its neighbours, and stops a replay when the pager settles
 * elsewhere. The newest page gets a pull gesture and a swipe hint, built from the same pull
 * distance, edit threshold, card coordinates and screen bounds that startEdit, project and release
 * work on. GIF making runs as overlays switched by uiState flags: choosing a kind, choosing save
 * or share, retrying a failure, or the artist-tier notice.
 */
package app.pritanix.feature.canvas

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.asString
import app.pritanix.core.ui.nibi.NibiActionOverlay
import app.pritanix.core.ui.nibi.NibiAvatar
import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiMascot
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.NibiOverlayRow
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.OpeningPicture
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.staging.R
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every saved version of a note, newest first, one page each. A version can be played back; the
 * newest page is picked up by swiping it down, which opens the note for editing.
 * [conversationId] is the id of the note whose history is shown.
 */
@Composable
fun NoteHistoryScreen(
    conversationId: String,
    modifier: Modifier = Modifier,
    focusRevisionId: String?,
    onBack: () -> Unit,
    onOpenCanvas: () -> Unit,
    onOpenConversation: () -> Unit,
    viewModel: NoteHistoryViewModel = hiltViewModel(),
) {
    val noteId = conversationId
    // Keyed on the id, so a recomposition does not reload; only a different note restarts the
    // load.
    LaunchedEffect(noteId) { viewModel.load(noteId) }
    // The State object is kept beside the delegated value because awaitNoteDeleted is handed the
    // State itself rather than one read of it.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state by uiState
    // A note removed while its history is open leaves to the conversation.
    LaunchedEffect(state.noteDeleted) { awaitNoteDeleted(onOpenConversation, uiState) }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The page count is given as a lambda, so the same pager state follows the list as it grows or
    // shrinks.
    val pagerState = rememberPagerState { state.entries.size }
    // The focused version is scrolled to once, when it first shows up in the list.
    val focused = remember { mutableStateOf(focusRevisionId == null) }
    LaunchedEffect(state.entries) {
        if (focused.value) return@LaunchedEffect
        // indexOfFirst gives -1 when the id is absent, which leaves focused false for the next
        // list.
        val index = state.entries.indexOfFirst { it.revision.revisionId == focusRevisionId }
        if (index >= 0) {
            pagerState.scrollToPage(index)
            focused.value = true
        }
    }
    // The settled page and its neighbours fetch their pictures and participants.
    LaunchedEffect(pagerState.settledPage, state.entries.size) {
        // With settled page 0 the list is [0, 1, -1]; the filter drops -1, and on the last page it
        // drops the index past the end, so a one-entry history refreshes just [0]. Keying on the
        // size as well re-requests when entries arrive.
        val page = pagerState.settledPage
        viewModel.refreshEntries(listOf(page, page + 1, page - 1).filter { it in state.entries.indices })
    }
    // Turning to another page ends a replay of the one left.
    LaunchedEffect(pagerState.settledPage) {
        // Nothing happens without a replay. Otherwise the replay stops unless the settled page
        // holds the replayed revision, which also covers a settled index with no entry.
        val replaying = state.replayRevision ?: return@LaunchedEffect
        if (state.entries.getOrNull(pagerState.settledPage)?.revision?.revisionId != replaying) viewModel.stopReplay()
    }

    // edgeMotion starts at 1 and is only passed to the page item; pull is the animated offset the
    // pages read through onTranslationY, and release springs it back to 0.
    val edgeMotion = remember { Animatable(1f) }
    val pull = remember { Animatable(0f) }
    // Raw pull distance in pixels, shared by the gesture and the hint's action; startEdit reads it
    // and release resets it to 0.
    val pullState = remember { mutableStateOf(0f) }
    // Filled by the page item's onPositioned; project does nothing while it is null or detached.
    val newestCard = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Updated on every global positioning of the outer box; project uses its bottom to bound the
    // picture's travel and hands the whole rectangle over as the destination.
    val screenBounds = remember { mutableStateOf<Rect?>(null) }
    // Both thresholds are turned into pixels with the current density, so 160 dp is 480 px at
    // density 3; project also divides the pull by editAt to get its fraction.
    val editAt = with(density) { 160.dp.toPx() }
    val flickAt = with(density) { 1200.dp.toPx() }
    // Taken from the first entry's composite at a size argument of 1280; while it is null the box
    // takes no pull gesture and a spacer stands in for the hint.
    val newestPicture = rememberLocalImage(state.entries.firstOrNull()?.compositePath, 1280)
    val handoff = OpeningPicture.handoffState
    // While the picked-up page flies to the editor, the page itself is hidden under its picture.
    val newestHidden = handoff != null && handoff.noteId == noteId && !handoff.returning
    // Uses currentPage rather than settledPage, so the hint and the gesture's key change as soon
    // as the pager's nearest page changes mid-swipe.
    val onNewestPage = pagerState.currentPage == 0 && newestPicture != null

    // The window bounds recorded here are the screenBounds that project later measures against.
    Box(
        modifier
            .fillMaxSize()
            .background(NibiColors.Background)
            .onGloballyPositioned { screenBounds.value = it.boundsInWindow() }
            .testTag("note-history"),
    ) {
        Column(Modifier.fillMaxSize()) {
            // Follows currentPage, so the header's date and author are empty strings while there
            // are no entries.
            val current = state.entries.getOrNull(pagerState.currentPage)
            val you = stringResource(R.string.common_you)
            // Older is the next index because the list runs newest first; the progress bar appears
            // only while makingGif is set.
            NoteHistoryHeaderContent(
                title = current?.let { historyTitle(it.revision.createdAt) }.orEmpty(),
                subtitle = current?.let { if (it.isMine) you else it.authorName }.orEmpty(),
                onOlder = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) } },
                onNewer = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) } },
                onClose = onBack,
                progress = if (state.makingGif != null) state.gifProgress else null,
            )()
            // The pointerInput keys restart the gesture whenever the newest page comes into or out
            // of view or its picture changes; with no picture the box has no gesture at all.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .then(
                        if (newestPicture == null) Modifier
                        else Modifier.pointerInput(
                            onNewestPage, newestPicture,
                            NewestPagePullGesture(
                                onNewestPage, noteId, pull, pullState, flickAt, editAt, newestPicture, viewModel,
                                onOpenCanvas, newestCard, density, screenBounds, scope,
                            ),
                        )
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner shows only for a first load; once entries exist a reload keeps the
                // pages on screen. An empty list after loading shows the error text, or nothing
                // when there is none.
                when {
                    state.loading && state.entries.isEmpty() -> CircularProgressIndicator(color = NibiColors.MossSecondary)
                    state.entries.isEmpty() -> Text(
                        state.error?.asString().orEmpty(),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(24.dp),
                    )
                    else -> {
                        // The page content is built once per composition as a function of the
                        // pager scope and index, then called for each page the pager composes.
                        val page = NoteHistoryPageItem(
                            state = state,
                            pagerState = pagerState,
                            onPositioned = { newestCard.value = it },
                            animatable = edgeMotion,
                            onTranslationY = { pull.value },
                            isFirstPageHidden = newestHidden,
                            scope = scope,
                            onReplayClose = viewModel::stopReplay,
                            onOpenRevision = viewModel::replay,
                        )
                        // The horizontal content padding lets the neighbouring pages show 32 dp in
                        // at each side, 8 dp apart.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = 32.dp),
                            pageSpacing = 8.dp,
                            verticalAlignment = Alignment.CenterVertically,
                        ) { index -> page(this, index) }
                    }
                }
            }
            // Under the newest page: the hint that it can be pulled down to edit.
            if (onNewestPage && newestPicture != null) {
                // The hint gets the same picture, note, card, distance, threshold and bounds as
                // the gesture, so its one action reaches the editor the same way a pull does.
                SwipeToEditHint(
                    StartEditAction(newestPicture, noteId, viewModel, onOpenCanvas, newestCard, pullState, editAt, density, screenBounds),
                )
            } else {
                // Keeps a 24 dp gap under the pager on every other page.
                Spacer(Modifier.height(24.dp))
            }
            if (state.entries.isNotEmpty()) {
                // Disabled while a GIF is being made, so a second one cannot start over the first.
                NibiTextAction(
                    stringResource(R.string.history_gif),
                    onClick = {
                        // Only artists make GIFs; anyone else is told it comes with the artist tier.
                        viewModel._uiState.update { if (it.artist) it.copy(choosingGif = true) else it.copy(showingArtistGif = true) }
                    },
                    modifier = Modifier.align(Alignment.CenterHorizontally).testTag("note-history.gif"),
                    enabled = state.makingGif == null,
                )
            }
        }
        // Placed after the Column in the same Box, so the overlays and dialogs draw over the
        // pages.
        HistoryGifOverlays(state, viewModel)
    }
}

/** Choosing a GIF's kind and where it goes, its failure, and the artist-tier notice. */
@Composable
private fun BoxScope.HistoryGifOverlays(state: NoteHistoryUiState, viewModel: NoteHistoryViewModel) {
    val context = LocalContext.current
    // The texts are read here because the permission callback and the effect below run outside
    // composition, where stringResource cannot be called.
    val savedText = stringResource(R.string.history_gif_saved)
    val saveFailedText = stringResource(R.string.history_gif_save_failed)
    val shareTitle = stringResource(R.string.history_gif_share_title)
    // Path of a finished GIF waiting on a permission answer; null when nothing waits.
    val awaitingPermission = remember { mutableStateOf<String?>(null) }
    // The waiting path is taken and cleared before anything else, so an answer with nothing
    // waiting does nothing; a grant saves it, a refusal shows the failure toast.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val path = awaitingPermission.value ?: return@rememberLauncherForActivityResult
        awaitingPermission.value = null
        if (granted) MaskEdge.save(context, savedText, saveFailedText, path)
        else Toast.makeText(context, saveFailedText, Toast.LENGTH_SHORT).show()
    }
    // A finished GIF goes where it was asked to go, once.
    LaunchedEffect(state.gifReady) {
        // The effect runs again only when gifReady changes, and a null value is skipped, so
        // clearing it triggers nothing.
        if (state.gifReady != null) {
            gifShareOrSave(state, viewModel, context, permission, shareTitle, awaitingPermission, savedText, saveFailedText)
        }
    }
    // Shown while choosingGif is set; its rows hand the view model index 0 or 1 through
    // NoteHistoryPageActions.
    NibiActionOverlay(
        visible = state.choosingGif,
        rows = listOf(
            NibiOverlayRow(NibiIcons.PlayAnimation, stringResource(R.string.history_gif_replay), stringResource(R.string.history_gif_replay_helper), onClick = NoteHistoryPageActions(viewModel, 0)),
            NibiOverlayRow(NibiIcons.History, stringResource(R.string.history_gif_versions), stringResource(R.string.history_gif_versions_helper), onClick = NoteHistoryPageActions(viewModel, 1)),
        ),
        onDismiss = viewModel::dismissGif,
        bottomInset = 24.dp,
        title = stringResource(R.string.history_gif),
    )
    // Shown once a kind has been chosen; row 0 saves and row 1 shares, each through
    // NoteHistoryMakeGifAction with the current state.
    NibiActionOverlay(
        visible = state.gifKindChosen != null,
        rows = listOf(
            NibiOverlayRow(NibiIcons.Download, stringResource(R.string.history_gif_save), null, onClick = NoteHistoryMakeGifAction(state, viewModel, 0)),
            NibiOverlayRow(NibiIcons.Share, stringResource(R.string.common_share), null, onClick = NoteHistoryMakeGifAction(state, viewModel, 1)),
        ),
        onDismiss = viewModel::dismissGif,
        bottomInset = 24.dp,
        title = stringResource(R.string.history_gif),
    )
    // The dialog stays while gifFailed holds a kind; dismissing it goes through dismissGif like
    // the overlays do.
    state.gifFailed?.let { kind ->
        NibiConfirmDialog(
            title = stringResource(R.string.history_gif_failed),
            message = null,
            confirmLabel = stringResource(R.string.common_try_again),
            // Tries the same kind again, sharing when no destination is known.
            onConfirm = { viewModel.makeGif(kind, state.gifDestination ?: GifDestination.SHARE) },
            onDismiss = viewModel::dismissGif,
        )
    }
    // Both buttons only clear showingArtistGif, so closing either way just hides the notice.
    if (state.showingArtistGif) {
        NibiConfirmDialog(
            title = stringResource(R.string.artist_benefit_gif),
            message = null,
            confirmLabel = stringResource(R.string.common_close),
            onConfirm = { viewModel._uiState.update { it.copy(showingArtistGif = false) } },
            onDismiss = { viewModel._uiState.update { it.copy(showingArtistGif = false) } },
        )
    }
}

/** Chevron, label and mascot stacked; the whole hint reads as one node whose action starts editing. */
@Composable
private fun SwipeToEditHint(onEdit: () -> Unit) {
    // The same text is shown and used as the accessibility action's label.
    val label = stringResource(R.string.history_swipe_to_edit)
    // Merging descendants makes chevron, text and mascot one node, so the custom action belongs to
    // the whole hint.
    Column(
        Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true, properties = NoteHistoryPageCustomActions(label, onEdit, 0)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Rotating the right chevron by 90 degrees clockwise makes it point down.
        Icon(NibiIcons.ChevronRight, null, Modifier.size(26.dp).rotate(90f), tint = NibiColors.TextSecondary)
        Text(label, color = NibiColors.TextPrimary, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(10.dp))
        NibiMascot(NibiMascotKind.Writing, Modifier.size(104.dp))
    }
}

/** Close on the left, the version's date and author, then older and newer; [progress] shows a GIF being made. */
@Composable
internal fun HistoryHeader(
    title: String,
    subtitle: String,
    onOlder: () -> Unit,
    onNewer: () -> Unit,
    onClose: () -> Unit,
    progress: Float?,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onClose) {
                Icon(NibiIcons.X, stringResource(R.string.common_close), tint = NibiColors.TextPrimary)
            }
            Column(Modifier.weight(1f)) {
                Text(title, color = NibiColors.TextPrimary, style = MaterialTheme.typography.titleMedium, maxLines = 1)
                // Left out when empty, as with no current entry, so the title keeps the row to
                // itself.
                if (subtitle.isNotEmpty()) {
                    Text(subtitle, color = NibiColors.TextSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                }
            }
            // Older versions lie to the right, so the left chevron goes newer.
            IconButton(onClick = onNewer) {
                Icon(NibiIcons.ChevronRight, stringResource(R.string.history_newer), Modifier.rotate(180f), tint = NibiColors.TextPrimary)
            }
            IconButton(onClick = onOlder) {
                Icon(NibiIcons.ChevronRight, stringResource(R.string.history_older), tint = NibiColors.TextPrimary)
            }
        }
        // A null progress hides the bar entirely instead of showing it at zero.
        if (progress != null) {
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(), color = NibiColors.Moss)
        }
    }
}

/** The date and time a version was saved, in the phone's format. */
internal fun historyTitle(createdAt: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(createdAt))

/** The avatars of the people who drew a version, overlapping slightly. */
@Composable
internal fun Participants(participants: List<HistoryParticipant>, modifier: Modifier = Modifier) {
    // A negative spacing of 8 dp makes each 28 dp avatar cover the last 8 dp of the one before it.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy((-8).dp)) {
        for (participant in participants) {
            NibiAvatar(
                name = participant.displayName,
                image = rememberLocalImage(participant.avatarPath, 96),
                size = 28.dp,
                ringColor = NibiColors.Background,
            )
        }
    }
}

/** Puts the picked-up page on its way to the editor and opens it. */
internal fun MaskEdge.startEdit(
    newestPicture: ImageBitmap,
    noteId: String,
    viewModel: NoteHistoryViewModel,
    onEdit: () -> Unit,
    newestCard: MutableState<LayoutCoordinates?>,
    pullDistance: MutableState<Float>,
    editAt: Float,
    density: Density,
    screenBounds: MutableState<Rect?>,
) {
    // A running replay has no place once the page is taken to the editor.
    viewModel.stopReplay()
    // The distance is at least editAt, so starting from the hint with a pull of 0 still sends the
    // picture a full edit distance; a 600 px pull with editAt 480 passes 600, a fraction of 1.25.
    project(newestPicture, noteId, editAt, newestCard, density, screenBounds, maxOf(pullDistance.value, editAt))
    // Committed only after project has begun the hand-off for this note, and before the editor
    // opens.
    OpeningPicture.commit(noteId)
    onEdit()
}

/** Moves the picked-up picture of the newest page [distance] pixels down, towards the editor. */
internal fun MaskEdge.project(
    newestPicture: ImageBitmap,
    noteId: String,
    editAt: Float,
    newestCard: MutableState<LayoutCoordinates?>,
    density: Density,
    screenBounds: MutableState<Rect?>,
    distance: Float,
) {
    // Nothing happens until the card has been positioned and while it is still attached.
    val card = newestCard.value?.takeIf { it.isAttached }?.boundsInWindow() ?: return
    // Each pulled dp past the edit distance still moves the picture, but never off the screen.
    val limit = screenBounds.value?.bottom?.minus(card.bottom) ?: with(density) { 400.dp.toPx() }
    // With the screen bottom at 2400 and the card bottom at 1900 the limit is 500, so a 700 px
    // pull shifts 500; a card already past the bottom gives a negative limit, clamped to 0.
    // Without screen bounds the limit is 400 dp.
    val shift = distance.coerceAtMost(limit.coerceAtLeast(0f))
    // The picture goes from the card's rectangle to the same one shifted down; the fraction
    // distance / editAt can exceed 1.
    OpeningPicture.begin(noteId, newestPicture, card, card.translate(0f, shift), distance / editAt)
    // The destination is the whole screen's bounds, passed as null while they are unknown.
    OpeningPicture.setDestination(noteId, screenBounds.value)
}

/** Lets go of a pull that did not reach editing: the picture returns and the page springs back. */
internal fun MaskEdge.release(
    noteId: String,
    scope: CoroutineScope,
    pullDistance: MutableState<Float>,
    pull: Animatable<Float, *>,
) {
    // The hand-off is cancelled and the stored distance zeroed at once, while the page's offset
    // animates back to 0 on the given scope because animateTo suspends.
    OpeningPicture.cancel(noteId)
    pullDistance.value = 0f
    scope.launch { pull.animateTo(0f) }
}
