/*
 * Draws one note tile in a two-column grid and interprets touches on it as a tap, a long press or
 * a horizontal swipe through the note's history. A swipe moves the offset Animatable, and
 * progress() and scrubIndex() turn that offset into a scale, a fade-in prompt behind the card and
 * the frame CardPicture shows. While a swipe is under way, CardPicture decodes the older revision
 * previews in the background and falls back to the nearest earlier frame it already has. On
 * release the card springs back, and onOpenHistory gets the scrubbed revision if the drag crossed
 * the first history frame or ended in a fling. TalkBack gets one merged element that offers the
 * same open, select and history actions as touch.
 */
package app.pritanix.feature.conversations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.asString
import app.pritanix.core.ui.hasSeeThroughEdge
import app.pritanix.core.ui.nibi.NibiAvatar
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.decodeSampled
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.core.ui.shortAge
import app.pritanix.domain.note.Note
import app.pritanix.staging.R
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Shared by the card clip, the borders and the history prompt, so their corners match.
 */
val CardShape = RoundedCornerShape(14.dp)

/**
 * A fixed 22dp circle with its content centred, used for the failed, posting and in-progress
 * markers in the card's bottom row.
 */
@Composable
fun Badge(color: Color, content: @Composable () -> Unit) {
    Box(
        Modifier.size(22.dp).clip(CircleShape).background(color, RectangleShape),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * Touch and TalkBack take the same branch: while selecting, a tap toggles selection, and otherwise
 * it opens the note with the decoded current picture, which can be null. A long press always
 * toggles selection. The history swipe and the history action require canSwipe, and a swipe on a
 * note with no history only rubber-bands by 8dp.
 */
@Composable
internal fun NoteCard(
    state: NoteCardState,
    column: GridColumn,
    now: Long,
    onOpen: (picture: ImageBitmap?) -> Unit,
    onToggleSelected: () -> Unit,
    onOpenHistory: (revisionId: String?) -> Unit,
    onHistoryGestureStarted: () -> Unit,
    modifier: Modifier,
    onOpenComments: (picture: ImageBitmap?) -> Unit,
) {
    val note = state.note
    val inProgress = state.inProgress
    val currentRevisionId = note.currentRevisionId
    val selected = state.selected
    val selecting = state.selecting
    val deleting = state.deleting
    val posting = state.posting
    val failed = state.failed
    val isNew = state.isNew
    val contributors = state.contributors
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Horizontal drag position of the card; the translation, scale, shadow and history scrub
    // are all derived from it.
    val offset = remember { Animatable(0f) }
    // Card width from the last pointerInput start, so the computed travel is at least the card's
    // own width.
    var widthPx by remember { mutableStateOf(1f) }
    // Resting left edge of the card in the window. onGloballyPositioned removes the current drag
    // offset, so the value does not follow the card while it moves.
    var leftInWindow by remember { mutableStateOf(0f) }
    // Length of the swipeable range, set when a swipe starts.
    var travelPx by remember { mutableStateOf(1f) }
    // Window width in pixels. Travel runs from the card's left edge to this edge.
    val screenWidthPx = LocalWindowInfo.current.containerSize.width.toFloat()
    // Whether the current drag has reached an older history frame.
    var passedThreshold by remember { mutableStateOf(false) }

    // The in-flight revision while composing, otherwise the current preview; followed by up to
    // 11 older revisions for the history scrub.
    val preview = state.preview
    val currentPreviewPath = inProgress?.previewPath ?: preview?.currentPath
    val historyFrameCount = 11
    val frames = remember(currentPreviewPath, preview?.historyPaths) {
        // At most 12 entries. The list is empty when there is no current path, so frames stay
        // aligned with revisions.
        if (currentPreviewPath == null) {
            emptyList()
        } else {
            listOf(currentPreviewPath) + (preview?.historyPaths ?: emptyList()).take(historyFrameCount)
        }
    }
    // The picture for frame 0. It is passed to onOpen and onOpenComments and is CardPicture's
    // fallback when no history frame is decoded.
    val picture: ImageBitmap? = rememberLocalImage(frames.firstOrNull(), 720)
    // Aligned with frames: index 0 is the current revision, then the older ones.
    val revisions = remember(currentRevisionId, preview?.historyRevisionIds) {
        // Built separately from frames and can differ in length, so index lookups into it are
        // clamped. It always holds at least the current id, which may be null.
        listOf(currentRevisionId) + (preview?.historyRevisionIds ?: emptyList()).take(historyFrameCount)
    }
    // Revision sequence 0 has nothing older, so the prompt says there is no history and swipes
    // only rubber-band.
    val hasHistory = note.currentSequence >= 1
    // The pointerInput coroutine does not restart when these values change, so the gesture reads
    // the latest ones through these holders.
    val latestPicture by rememberUpdatedState(picture)
    val latestFrames by rememberUpdatedState(frames)
    val latestRevisions by rememberUpdatedState(revisions)

    val resources = LocalResources.current
    // The strings nest: the base age description is wrapped by at most one status string and then,
    // on a shared note, by the contributor names.
    var accessibilityDescription = resources.getString(
        R.string.note_description,
        shortAge(note.updatedAt, now).resolve(resources),
    )
    // Only the first matching status counts, in the order failed, posting, in progress, new, which
    // is also the badge order further down.
    val statusDescription = when {
        failed -> R.string.note_description_failed
        posting -> R.string.note_description_posting
        inProgress != null -> R.string.note_description_in_progress
        isNew -> R.string.note_description_new
        else -> null
    }
    if (statusDescription != null) {
        accessibilityDescription = resources.getString(statusDescription, accessibilityDescription)
    }
    if (contributors.size >= 2) {
        accessibilityDescription = resources.getString(
            R.string.note_description_by,
            accessibilityDescription,
            contributors.joinToString { it.displayName },
        )
    }

    val chooseActionLabel = stringResource(R.string.note_action_choose)
    val openActionLabel = stringResource(R.string.note_action_open)
    val chooseToDeleteActionLabel = stringResource(R.string.note_action_choose_to_delete)
    val viewHistoryActionLabel = stringResource(R.string.note_view_history)

    // Reading offset.value here recomposes the card on every drag frame, which keeps the scale,
    // the prompt fade and the scrubbed frame in step.
    val progress = progress(offset.value, column, travelPx)
    // Index into frames (also aligned with revisions) for the history scrub.
    val scrubFrameIndex = scrubIndex(frames.size, progress)
    // True for a drag in either direction, so the card rises above its neighbours and casts a
    // shadow even when progress stays 0.
    val swipingTowardHistory = offset.value != 0f
    val density = LocalDensity.current
    val rubberBandPx = with(density) { 8.dp.toPx() }
    // Movement below this distance doesn't decide the gesture yet.
    val axisLockPx = with(density) { 10.dp.toPx() }
    val flingPx = with(density) { 1200.dp.toPx() }
    // While deleting, the card alpha pulses between 1 and 0.5 every 550ms and reverses each time.
    val deleteAlpha = if (!deleting) {
        1f
    } else {
        rememberInfiniteTransition(label = "note deleting")
            .animateFloat(
                initialValue = 1f,
                targetValue = 0.5f,
                animationSpec = infiniteRepeatable(
                    animation = tween(550),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "note deleting pulse",
            )
            .value
    }
    // An empty frames list means there is no current preview, so there is nothing to scrub.
    val canSwipe = !selecting && !deleting && frames.isNotEmpty()

    // An aspect ratio of 0.75 makes the tile taller than wide. A 300px-wide card is 400px high.
    Box(modifier = modifier.zIndex(if (swipingTowardHistory) 1f else 0f).aspectRatio(0.75f), contentAlignment = Alignment.TopStart) {
        if (swipingTowardHistory) {
            // Smoothstep fade-in of the history prompt behind the dragged card.
            val reveal = ((progress - 0.05f) / 0.13000001f).coerceIn(0f, 1f)
            // The alpha is r²(3−2r). It is 0 at progress 0.05, 0.5 at about 0.115 and 1 from 0.18
            // on.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CardShape)
                    .background(NibiColors.SurfaceElevated, RectangleShape)
                    .alpha((3f - reveal * 2f) * (reveal * reveal)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(NibiIcons.History, null, Modifier.size(28.dp), NibiColors.TextPrimary)
                Text(
                    stringResource(if (hasHistory) R.string.note_view_history else R.string.note_no_history),
                    Modifier.padding(top = 8.dp),
                    NibiColors.TextPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The card follows the drag and grows slightly, up to 4%.
                    translationX = offset.value
                    val p = progress
                    // Progress is already at most 1, so the cap only guards the scale, which stays
                    // between 1.0 and 1.04.
                    val scale = 1f + (0.04f * p).coerceAtMost(0.04f)
                    scaleX = scale
                    scaleY = scale
                    // The layer density turns 16 into 16dp of shadow, shown only while dragged.
                    shadowElevation = if (swipingTowardHistory) this.density * 16f else 0f
                    alpha = deleteAlpha
                    shape = CardShape
                    clip = true
                }
                // One TalkBack element with the same actions touch exposes.
                .semantics(mergeDescendants = true) {
                    contentDescription = accessibilityDescription
                    this.selected = state.selected
                    // Reads state directly so the action label and behaviour match the current
                    // selection mode.
                    onClick(label = if (state.selecting) chooseActionLabel else openActionLabel) {
                        if (state.selecting) onToggleSelected() else onOpen(picture)
                        true
                    }
                    onLongClick(label = chooseToDeleteActionLabel) {
                        onToggleSelected()
                        true
                    }
                    // The action opens the current revision, index 0, which is what a fling that
                    // stops short of the threshold opens.
                    if (canSwipe && hasHistory) {
                        customActions = listOf(
                            CustomAccessibilityAction(viewHistoryActionLabel) {
                                onOpenHistory(revisions[0])
                                true
                            },
                        )
                    }
                }
                .onGloballyPositioned { coords ->
                    leftInWindow = coords.positionInWindow().x - offset.value
                }
                .pointerInput(note.noteId, selecting, canSwipe, column, hasHistory) {
                    // Runs again whenever a key changes, so a change in selection mode, swipe
                    // ability, column or history availability restarts gesture handling with fresh
                    // captured values.
                    widthPx = size.width.toFloat()
                    awaitEachGesture {
                        // The down is taken even if a child has consumed it, so the card still
                        // handles its gestures.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        val pointer = down.id
                        val tracker = VelocityTracker()
                        var total = Offset.Zero
                        // A release is a tap, a mostly horizontal move past the axis lock is a swipe,
                        // anything else cancels; no decision before the long-press timeout is a hold.
                        val outcome = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                            var press: CardPress? = null
                            while (press == null) {
                                val event = awaitPointerEvent(PointerEventPass.Main)
                                val change = event.changes.firstOrNull { it.id == pointer }
                                // Cancelled by default, so a missing or consumed change ends the
                                // wait.
                                press = CardPress.Cancelled
                                // The outcome becomes null only when the long-press timeout ends
                                // the wait.
                                if (change != null && !change.isConsumed) {
                                    if (change.changedToUp()) {
                                        change.consume()
                                        press = CardPress.Tap
                                    } else {
                                        total += change.positionChange()
                                        tracker.addPosition(change.uptimeMillis, change.position)
                                        // Still within 10dp of the down point, so keep waiting for
                                        // a direction.
                                        if (total.getDistance() <= axisLockPx) {
                                            press = null
                                        } else if (canSwipe && abs(total.x) > abs(total.y)) {
                                            change.consume()
                                            press = CardPress.Swipe
                                        }
                                    }
                                }
                            }
                            press
                        }
                        when (outcome) {
                            // Uses latestPicture because the picture captured when this coroutine
                            // started may be stale.
                            CardPress.Tap -> if (state.selecting) onToggleSelected() else onOpen(latestPicture)
                            CardPress.Cancelled -> Unit
                            CardPress.Swipe -> {
                                onHistoryGestureStarted()
                                // For example, with a 1080px window, a left-column card at x=20
                                // travels 1060px. A right-column card at 560 with width 520 gets
                                // 520, which is at least its width.
                                travelPx = (screenWidthPx - leftInWindow).coerceAtLeast(widthPx)
                                // Without history the card only rubber-bands.
                                val limit = if (hasHistory) travelPx else rubberBandPx
                                // Starts from the current offset, so grabbing a card that is still
                                // springing back does not jump.
                                var x = offset.value
                                drag(pointer) { change ->
                                    tracker.addPosition(change.uptimeMillis, change.position)
                                    // Accumulates the raw finger movement and clamps it to the
                                    // limit each step.
                                    x = (x + change.positionChange().x).coerceIn(-limit, limit)
                                    change.consume()
                                    val target = x
                                    // The drag callback is not a suspend function, so the snap is
                                    // launched in the card's scope.
                                    scope.launch { offset.snapTo(target) }
                                    // Uses target rather than offset.value, because the launched
                                    // snap may not have run yet. With 12 frames, passing needs
                                    // progress of about 1/12, roughly 0.083.
                                    val passed = hasHistory &&
                                        scrubIndex(latestFrames.size, progress(target, column, travelPx)) > 0
                                    if (passed != passedThreshold) {
                                        passedThreshold = passed
                                        if (passed) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    }
                                }
                                // calculateVelocity gives pixels per second, so the limit is
                                // 1200dp per second. Without history there is no fling.
                                val flung = hasHistory && abs(tracker.calculateVelocity().x) >= flingPx
                                // The index is taken from the final clamped x, not the animated
                                // offset, which is already heading back to 0.
                                val index = scrubIndex(latestFrames.size, progress(x, column, travelPx))
                                val open = passedThreshold || flung
                                passedThreshold = false
                                // The threshold flag is cleared first, so the next swipe starts
                                // with no haptic state.
                                scope.launch { offset.animateTo(0f) }
                                // The card always springs back. History opens at the scrubbed
                                // index's revision, clamped to revisions, so a fling that stops short of the
                                // threshold opens index 0.
                                if (open) onOpenHistory(latestRevisions[index.coerceIn(0, latestRevisions.lastIndex)])
                            }
                            // The long-press timeout passed with no tap, swipe or cancel: a hold
                            // toggles selection with a haptic pulse.
                            null -> {
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                onToggleSelected()
                            }
                        }
                    }
                }
                .then(
                    when {
                        // Only one border is drawn, in the order deleting, selected, posting or in
                        // progress, failed.
                        deleting -> Modifier.border(3.dp, NibiColors.Danger, CardShape)
                        selected -> Modifier.border(3.dp, NibiColors.Moss, CardShape)
                        posting || inProgress != null -> Modifier.border(2.dp, NibiColors.Moss, CardShape)
                        failed -> Modifier.border(2.dp, NibiColors.Danger, CardShape)
                        else -> Modifier
                    },
                ),
        ) {
            CardPicture(picture, frames, scrubFrameIndex, swipingTowardHistory, note)

            // A 10dp dot at the top-left corner for a new note.
            if (isNew) Box(Modifier.align(Alignment.TopStart).padding(10.dp).size(10.dp).clip(CircleShape).background(NibiColors.Moss))
            // Selection check: a ring on every card while picking, filled for selected ones.
            if (selecting) Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(if (selected) NibiColors.Moss else Color.Black.copy(alpha = 0.35f))
                    .border(2.dp, if (selected) NibiColors.Moss else Color.White, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (selected) Icon(NibiIcons.Check, null, Modifier.size(16.dp), NibiColors.OnMoss)
            }
            // Status badge or contributors, comment chip and timestamp over the picture's bottom edge.
            // Contributors are shown only on a shared note.
            Row(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A status badge takes the place of the contributor avatars, so a failed, posting
                // or in-progress shared note shows no avatars.
                when {
                    failed -> Badge(NibiColors.Danger) {
                        Text("!", color = Color.White, style = MaterialTheme.typography.labelMedium)
                    }
                    posting -> Badge(Color.Black.copy(alpha = 0.6f)) {
                        CircularProgressIndicator(Modifier.size(12.dp), color = Color.White, strokeWidth = 2.dp)
                    }
                    inProgress != null -> Badge(Color.Black.copy(alpha = 0.6f)) {
                        Icon(NibiIcons.History, null, Modifier.size(12.dp), Color.White)
                    }
                    contributors.size >= 2 -> Contributors(contributors)
                }
                // The chip's own click handler opens comments. It is hidden while picking or
                // deleting so it does not compete with selection.
                if (state.commentCount > 0 && !selecting && !deleting) {
                    CommentChip(state.commentCount) { onOpenComments(picture) }
                }
                Spacer(Modifier.weight(1f))
                Text(
                    shortAge(note.updatedAt, now).asString(),
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

@Composable
fun CommentChip(count: Int, onClick: () -> Unit) {
    // Used both as the click label and as the spoken description, so TalkBack reads the full count
    // even when the chip shows "99+".
    val description = pluralStringResource(R.plurals.comments_count, count, count)
    Row(
        Modifier
            .padding(start = 4.dp)
            .heightIn(min = 32.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Black.copy(alpha = 0.55f))
            .clickable(onClickLabel = description, onClick = onClick)
            .semantics { contentDescription = description }
            .padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(NibiIcons.MessageCircle, contentDescription = null, Modifier.size(12.dp), Color.White)
        // Counts above 99 show as "99+".
        Text(
            if (count > 99) "99+" else count.toString(),
            Modifier.padding(start = 3.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
fun Contributors(list: List<Contributor>) {
    Row(verticalAlignment = Alignment.Top) {
        // At most three avatars are drawn. Each after the first moves left 6dp per index (−6dp,
        // then −12dp) so they overlap.
        list.take(3).forEachIndexed { i, c ->
            val avatarFile = rememberLocalImage(c.avatarPath, 96)
            NibiAvatar(
                c.displayName,
                if (i == 0) Modifier else Modifier.offset(x = (-6 * i).dp),
                avatarFile,
                20.dp,
                NibiColors.Background,
            )
        }
    }
}

/**
 * The picture of a note card. [frames] are ordered newest first; [frames]\[0\] is the card's
 * [fallback] picture. While [swiping], the newest decoded frame at or before [scrubFrameIndex] is
 * shown, and the history frames are decoded in the background; without one, [fallback] stays.
 */
@Composable
fun CardPicture(
    fallback: ImageBitmap?,
    frames: List<String>,
    scrubFrameIndex: Int,
    swiping: Boolean,
    note: Note,
) {
    // Decoded history frames, keyed by index into frames.
    val decoded = remember(frames) { SnapshotStateMap<Int, ImageBitmap>() }
    // Starts when a swipe begins and is cancelled when it ends. Restarting skips frames that are
    // already decoded, because the map survives until frames changes.
    LaunchedEffect(swiping, frames) {
        if (!swiping) return@LaunchedEffect
        for (i in frames.indices) {
            // Frame 0 is already the fallback, so it is never decoded here.
            if (i == 0 || decoded.containsKey(i)) continue
            // Decoding runs in order from oldest-index 1 upward. A frame that fails to decode
            // leaves a gap that the lookup below skips over.
            decodeSampled(frames[i])?.let { decoded[i] = it }
        }
    }
    // The note's colour is read as an ARGB Int. Without one the paper colour is used.
    val hole = note.backgroundColor?.let { Color(it.toInt()) } ?: NibiColors.Paper
    var historyRevisionImage: ImageBitmap? = null
    // Searches down from the scrubbed index to 1. For example, scrubbing to 5 with frames 1–3
    // decoded shows frame 3, and with none decoded it shows the fallback.
    if (swiping && scrubFrameIndex != 0) {
        var k = scrubFrameIndex
        while (k >= 1) {
            historyRevisionImage = decoded[k]
            if (historyRevisionImage != null) break
            k -= 1
        }
        historyRevisionImage = historyRevisionImage ?: fallback
    }
    val displayed = historyRevisionImage ?: fallback
    // Fade the picture in once it is available.
    val pictureAlpha by animateFloatAsState(
        targetValue = if (displayed != null) 1f else 0f,
        animationSpec = tween(durationMillis = 150),
        label = "drawingPreviewFade",
    )
    // A note with neither a revision nor a background medium shows its background colour.
    val transparentBack = note.currentRevisionId == null && note.backgroundMediaId == null
    // Computed once per displayed frame, not on every recomposition.
    val seeThrough = remember(displayed) { displayed != null && displayed.hasSeeThroughEdge() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                when {
                    // A picture with a see-through edge sits on a transparent tile. A note with a
                    // revision or background medium but no picture yet shows the elevated surface.
                    displayed != null || !transparentBack -> if (seeThrough) Color.Transparent else NibiColors.SurfaceElevated
                    else -> hole
                },
                RectangleShape,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Nothing is drawn while no picture is available, so the background chosen above fills the
        // tile.
        if (displayed != null) Image(
            displayed,
            null,
            Modifier.fillMaxSize().alpha(pictureAlpha),
            // A see-through frame is fitted so no edge is clipped; others fill the tile.
            contentScale = if (seeThrough) ContentScale.Fit else ContentScale.Crop,
        )
    }
}

/**
 * How far a card has been swiped toward its history, 0 at rest and 1 at the end of [travelPx]: a
 * left-column card swipes right, a right-column card left; the other way counts as nothing.
 */
private fun progress(offset: Float, column: GridColumn, travelPx: Float): Float {
    // A left-column card moves toward history with a positive offset and a right-column card with
    // a negative one. The opposite sign is clamped to 0.
    val toward = if (column == GridColumn.LEFT) offset else -offset
    // For example, an offset of 300 on a left-column card with 600px of travel gives 0.5, and the
    // same offset on a right-column card gives 0. The travel is floored at 1px so the division
    // never uses 0.
    return (toward / travelPx.coerceAtLeast(1f)).coerceIn(0f, 1f)
}

/** The frame a swipe at [progress] shows: the range is split evenly among [frameCount] frames, newest first. */
private fun scrubIndex(frameCount: Int, progress: Float): Int =
    if (frameCount <= 1) 0 else (progress * frameCount).toInt().coerceAtMost(frameCount - 1)
