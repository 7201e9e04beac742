/*
 * Builds the comments overlay for the canvas: a round button with badges and a pulse, a
 * full-screen thread with a scrim over a blurred copy of the canvas, and a composer band along the
 * bottom. The blur has two halves that share one GraphicsLayer. seenBehindComments records the
 * canvas drawing into that layer, and CommentsBlurredCopy replays it blurred; both do nothing
 * below API 31. The thread, composer and blurred copy each take a progress lambda. They fade with
 * its value clamped to 0..1, and the thread and composer compose nothing at zero or below. Data
 * comes in from CanvasUiState, and user intent goes out only through the callbacks for retry,
 * draft edits, send and close.
 */
package app.pritanix.feature.canvas

import android.os.Build
import android.text.format.DateUtils
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.text.BidiFormatter
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.comment.CommentRejection
import app.pritanix.domain.comment.CommentState
import app.pritanix.staging.R
import java.text.BreakIterator

// RenderEffect-based blur needs API 31.
val CAN_BLUR = Build.VERSION.SDK_INT >= 31

/**
 * Added to the composer's height and used as its top padding, so a transparent strip of this size
 * above the visible row still swallows touches.
 */
val CommentsHitSlop = 16.dp

/**
 * Blur radius, converted to pixels at the current density and applied on both axes.
 */
val CommentsBlur = 16.dp

/** A compact two-line preview of a comment, announced together with its author. */
@Composable
fun CommentBubbleText(
    author: String,
    body: String,
    modifier: Modifier = Modifier,
) {
    // The box's content description joins author and body, so a screen reader hears who wrote it,
    // while the visible text shows only the body.
    val announcement = stringResource(R.string.comments_bubble_description, author, body)
    // Clip comes before background and border so both follow the rounded shape; width is capped so
    // long bodies wrap instead of stretching.
    Box(
        modifier =
            modifier
                .widthIn(max = 220.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(NibiColors.Surface)
                .border(1.dp, NibiColors.Moss, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .semantics { contentDescription = announcement },
    ) {
        // Cut to two lines with an ellipsis, so long comments keep the preview compact.
        Text(
            text = body,
            color = NibiColors.TextPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Your own comments lean to the end edge without an avatar; everyone else's start with their initials.
 */
@Composable
fun CommentRow(
    comment: Comment,
    state: CanvasUiState,
    nowMillis: Long,
    onAction: () -> Unit,
) {
    val isYours = comment.authorUserId == state.commentSelfUserId
    // A user id missing from the name map falls back to the localized "someone" string, which then
    // also feeds the initials avatar.
    val author = state.commentNames[comment.authorUserId] ?: stringResource(R.string.common_someone)
    // Other people's names are isolated so a name in another script does not reorder the surrounding text.
    val byLabel =
        if (isYours) {
            stringResource(R.string.common_you)
        } else {
            // unicodeWrap adds directional marks around the name only when its direction differs
            // from the context.
            BidiFormatter.getInstance().unicodeWrap(author)
        }
    // Bubble and meta are kept as composable lambdas so the same content can sit in either of the
    // two layouts below.
    val bubble: @Composable () -> Unit = {
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (isYours) NibiColors.MossDeep else NibiColors.Surface)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                text = comment.body,
                color = NibiColors.TextPrimary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    // The status line: your own refused comment offers a retry, your own unsent one says it is
    // sending, and everything else tells its time, to the minute at best.
    val meta: @Composable () -> Unit = {
        if (isYours && comment.state == CommentState.BLOCKED) {
            // The whole "could not save · retry" label is one button, and it calls onAction; only
            // your own BLOCKED comments reach this branch.
            Text(
                text = stringResource(R.string.comments_could_not_save) + " \u00b7 " + stringResource(R.string.comments_retry),
                // At least 48dp tall, so the small label is still an easy target.
                modifier = Modifier.defaultMinSize(minHeight = 48.dp).clickable(role = Role.Button, onClick = onAction).wrapContentHeight(),
                color = NibiColors.Danger,
                style = MaterialTheme.typography.labelSmall,
            )
        } else if (isYours && comment.state != CommentState.SAVED && comment.state != CommentState.LIVE) {
            // Your own comment in any state other than BLOCKED, SAVED or LIVE reads as sending;
            // other people's comments always show a time, whatever their state.
            Text(stringResource(R.string.comments_sending), color = NibiColors.Warning, style = MaterialTheme.typography.labelSmall)
        } else {
            // A time ahead of now also reads as just now.
            val time =
                if (nowMillis - comment.clientCreatedAt < DateUtils.MINUTE_IN_MILLIS) {
                    // Example: created 30,000 ms before now gives 30,000 < 60,000, so "just now";
                    // a future timestamp gives a negative difference and lands here too.
                    stringResource(R.string.comments_just_now)
                } else {
                    // Minute resolution with abbreviated units, measured against the nowMillis
                    // passed in rather than the clock, so all rows of one list agree.
                    DateUtils.getRelativeTimeSpanString(
                        comment.clientCreatedAt, nowMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE,
                    ).toString()
                }
            Text(time, color = NibiColors.TextMuted, style = MaterialTheme.typography.labelSmall)
        }
    }
    // Your own comments form an end-aligned column with no avatar.
    if (isYours) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = byLabel,
                color = NibiColors.TextSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
            bubble()
            meta()
        }
    } else {
        // Everyone else gets a 32dp circular initials avatar beside a start-aligned column.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(
                modifier =
                    Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(NibiColors.MossDeep)
                        .border(1.dp, NibiColors.Moss, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Initials come from the resolved name or the fallback string, not from the
                // bidi-wrapped label.
                Text(
                    text = initialsOf(author),
                    color = NibiColors.TextPrimary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    text = byLabel,
                    color = NibiColors.TextSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
                bubble()
                meta()
            }
        }
    }
}

/** Draws the recorded canvas layer blurred underneath the comments, fading in with [progress]. */
@Composable
fun CommentsBlurredCopy(
    layer: GraphicsLayer,
    progress: () -> Float,
    modifier: Modifier = Modifier,
) {
    // Below API 31 nothing is emitted; the thread compensates with a more opaque scrim.
    if (!CAN_BLUR) return
    val blurPx = with(LocalDensity.current) { CommentsBlur.toPx() }
    // Keyed on the pixel radius, so the effect is rebuilt only when density changes.
    val effect = remember(blurPx) { BlurEffect(blurPx, blurPx, TileMode.Clamp) }
    // derivedStateOf turns the progress read into a Boolean, so the draw block is invalidated only
    // when visibility flips, not on every frame of the fade.
    val visible by remember { derivedStateOf { progress() > 0f } }
    Spacer(
        modifier
            .fillMaxSize()
            .graphicsLayer {
                renderEffect = effect
                // Progress is read inside the layer block, so alpha follows the animation without
                // recomposing this composable.
                alpha = progress().coerceIn(0f, 1f)
            }.drawBehind {
                // At zero progress the layer is not drawn at all, which skips the blur work while
                // the overlay is closed.
                if (visible) drawLayer(layer)
            },
    )
}

/**
 * A 52dp round comments button: a larger badge shows the unseen count, a small muted dot means
 * comments exist but none are unseen, and a ring pulses when the unseen count rises. Muted dims
 * the border and icon but does not disable the click.
 */
@Composable
fun CommentsButton(
    count: Int,
    unseenCount: Int,
    muted: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Example: unseen 3 with count 10 announces the unseen plural for 3. Unseen 0 with count 10
    // announces the count plural for 10. Both zero give the plain button label.
    val description =
        if (unseenCount > 0) {
            pluralStringResource(R.plurals.comments_unseen_count, unseenCount, unseenCount)
        } else if (count > 0) {
            pluralStringResource(R.plurals.comments_count, count, count)
        } else {
            stringResource(R.string.comments_button)
        }
    // A dedicated interaction source lets the pressed state tint the background while the ripple
    // is switched off with a null indication.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Runs from 1 down to 0 and is used directly as the ring's alpha.
    val pulse = remember { Animatable(0f) }
    val lastUnseen = remember { mutableIntStateOf(unseenCount) }
    // Pulses the ring when new unseen comments arrive.
    LaunchedEffect(unseenCount) {
        // Pulses only when the unseen count rises. The first run sees no rise, because the counter
        // starts equal to it, and a drop fades out any unfinished pulse and records the new value.
        if (unseenCount > lastUnseen.intValue) {
            // A key change restarts this effect and cancels the running one, so a rise in the
            // middle of a pulse starts over at full strength.
            pulse.snapTo(1f)
            pulse.animateTo(0f)
        } else if (pulse.value > 0f) {
            pulse.animateTo(0f)
        }
        // Runs only after the animation finishes. Example: 1→2 starts a pulse, and 2→3 cancels it
        // before this line, so lastUnseen stays 1; the new run sees 3 > 1 and pulses again.
        lastUnseen.intValue = unseenCount
    }
    Box(
        modifier = modifier.size(52.dp),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(if (pressed) NibiColors.MossDeep else NibiColors.Surface)
                    .border(
                        1.dp,
                        if (muted) NibiColors.Border.copy(alpha = 0.5f) else NibiColors.Border,
                        CircleShape,
                    ).drawWithContent {
                        // The ring is drawn after the content, on top of it. pulse.value is read
                        // in the draw phase, so the glow animates without recomposition.
                        drawContent()
                        val glow = pulse.value
                        if (glow > 0f) {
                            drawCircle(color = NibiColors.Moss, alpha = glow, style = Stroke(width = 2.dp.toPx()))
                        }
                    }.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onClick,
                    ).semantics { contentDescription = description },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = NibiIcons.MessageCircle,
                contentDescription = null,
                tint = if (muted) NibiColors.TextMuted else NibiColors.TextPrimary,
            )
        }
        // Example: 150 unseen reads "99+", and 7 reads "7". The dot below shows only when nothing
        // is unseen but count is above zero; with both at zero no badge is drawn.
        if (unseenCount > 0) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .offset(4.dp, (-4).dp)
                        .defaultMinSize(18.dp, 18.dp)
                        .clip(CircleShape)
                        .background(NibiColors.Moss),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (unseenCount > 99) "99+" else unseenCount.toString(),
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = NibiColors.OnMoss,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        } else if (count > 0) {
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(2.dp, (-2).dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(NibiColors.TextMuted),
            )
        }
    }
}

/**
 * isImeVisible is experimental, hence the opt-in. Draws the bottom band: a draft field with a send
 * button when commenting is allowed, otherwise a lock button that dismisses. A one-line notice can
 * appear above the row.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CommentsComposer(
    state: CanvasUiState,
    progress: () -> Float,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Progress is read during composition here, so the band recomposes while it fades. At zero
    // nothing composes, which also removes the BackHandler.
    val shown = progress()
    if (shown <= 0f) return
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Hides the keyboard and clears focus before onClose, so the field does not keep focus after
    // the overlay closes.
    val dismiss: () -> Unit =
        remember(keyboard, focusManager, onClose) {
            {
                keyboard?.hide()
                focusManager.clearFocus()
                onClose()
            }
        }
    // Back is taken only while the thread is open, so during a fade-out back goes to the next
    // handler.
    BackHandler(enabled = state.commentsOpen, onBack = dismiss)
    val imeVisible = WindowInsets.isImeVisible
    val canComment = state.canComment
    // A draft is sendable when it is not blank and fits in 8192 UTF-8 bytes and 280 graphemes.
    val canSend =
        canComment &&
            run {
                // Example: 300 letters "a" take 300 bytes but 300 graphemes, more than 280, so
                // TOO_LONG. 280 four-byte emoji take 1,120 bytes and 280 graphemes, so the draft
                // is sendable.
                val draft = state.commentDraft
                val rejection =
                    if (draft.isBlank()) {
                        CommentRejection.BLANK
                    } else if (draft.toByteArray(Charsets.UTF_8).size <= 8192) {
                        // The byte check runs first, so this grapheme walk only covers drafts
                        // within 8,192 bytes. Each next() moves to the following cluster boundary,
                        // so the count equals the number of user-perceived characters.
                        val graphemes = BreakIterator.getCharacterInstance()
                        graphemes.setText(draft)
                        var graphemeCount = 0
                        while (graphemes.next() != BreakIterator.DONE) {
                            graphemeCount++
                        }
                        if (graphemeCount <= 280) null else CommentRejection.TOO_LONG
                    } else {
                        CommentRejection.TOO_LONG
                    }
                // Only "no rejection" matters here; which rejection applied is not shown to the
                // user.
                rejection == null
            }
    val fieldFocused = remember { mutableStateOf(false) }
    // With the keyboard up the band shrinks and drops its bottom raise, so it sits right on the
    // keyboard; otherwise it matches the normal bottom band.
    val bandHeight = if (imeVisible) CenterToolSize + 16.dp else BottomBandHeight
    // pointerInput comes before the inset paddings, so it covers the whole box, including the
    // keyboard and navigation insets and the hit-slop strip above the row.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // Keeps touches on the composer from reaching the canvas.
                    awaitPointerEventScope {
                        // The loop never returns and is only cancelled with the modifier. It
                        // consumes every change without reacting, so no touch passes through to
                        // the canvas.
                        while (true) {
                            awaitPointerEvent().changes.forEach { it.consume() }
                        }
                    }
                }.imePadding()
                .navigationBarsPadding()
                .height(CommentsHitSlop + bandHeight)
                .padding(top = CommentsHitSlop, bottom = if (imeVisible) 0.dp else CenterToolRaise),
        contentAlignment = Alignment.CenterStart,
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().graphicsLayer { alpha = shown.coerceIn(0f, 1f) },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (canComment) {
                    // The field shows state.commentDraft and reports each edit through
                    // onDraftChange, so typing appears only once the state reflects it; it grows
                    // to four lines.
                    BasicTextField(
                        value = state.commentDraft,
                        onValueChange = onDraftChange,
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(20.dp))
                                .background(NibiColors.Surface)
                                .border(
                                    1.dp,
                                    if (fieldFocused.value) NibiColors.Moss else NibiColors.Border,
                                    RoundedCornerShape(20.dp),
                                ).padding(horizontal = 16.dp, vertical = 10.dp)
                                .onFocusChanged { fieldFocused.value = it.isFocused },
                        textStyle = MaterialTheme.typography.bodyMedium.copy(color = NibiColors.TextPrimary),
                        cursorBrush = SolidColor(NibiColors.Moss),
                        maxLines = 4,
                    )
                    // When canSend is false the click is disabled and the button greys out, so
                    // onSend only fires for a sendable draft.
                    Box(
                        modifier =
                            Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(if (canSend) NibiColors.Moss else NibiColors.Surface)
                                .clickable(enabled = canSend, role = Role.Button, onClick = onSend),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = NibiIcons.MessageCircle,
                            contentDescription = null,
                            tint = if (canSend) NibiColors.OnMoss else NibiColors.TextMuted,
                        )
                    }
                } else {
                    // The spacer pushes the lock button to the end edge where the send button
                    // would be.
                    Spacer(Modifier.weight(1f))
                    Box(
                        modifier =
                            Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(NibiColors.Surface)
                                .clickable(role = Role.Button, onClick = dismiss),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = NibiIcons.Lock,
                            contentDescription = null,
                            tint = NibiColors.TextMuted,
                        )
                    }
                }
            }
        }
        // A problem takes precedence: THREAD_FULL is shown in the warning colour and any other
        // problem as a failure in the danger colour. The unavailable note appears only when
        // comments exist, because an empty thread already says so in its own centre.
        val problem = state.commentProblem
        val notice =
            if (problem != null) {
                val message =
                    stringResource(
                        if (problem == CommentProblem.THREAD_FULL) {
                            R.string.comments_problem_thread_full
                        } else {
                            R.string.comments_problem_failed
                        },
                    )
                message to if (problem == CommentProblem.THREAD_FULL) NibiColors.Warning else NibiColors.Danger
            } else if (!canComment && state.comments.isNotEmpty()) {
                stringResource(R.string.comments_unavailable) to NibiColors.TextSecondary
            } else {
                null
            }
        if (notice != null) {
            // Centred in the band and lifted by half the tool size plus 14dp, so it sits above the
            // row.
            Text(
                text = notice.first,
                modifier =
                    Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 32.dp)
                        .wrapContentHeight()
                        .offset(y = -(CenterToolSize / 2 + 14.dp)),
                color = notice.second,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Full-screen thread behind the composer: an empty-state message, or a bottom-packed list of rows.
 * A tap on the scrim that no child consumes closes it, and new comments scroll into view under the
 * rules below.
 */
@Composable
fun CommentsThread(
    state: CanvasUiState,
    progress: () -> Float,
    onAction: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val canComment = state.canComment
    val comments = state.comments
    val shown = progress()
    if (shown <= 0f) return
    val density = LocalDensity.current
    val imeBottom = WindowInsets.ime.getBottom(density)
    val navBottom = WindowInsets.navigationBars.getBottom(density)
    // The composer's top with the keyboard up is its band height plus the keyboard inset; the
    // normal band's top is BottomBandHeight plus the navigation bar.
    val composerTop = with(density) { ((CenterToolSize + 16.dp).toPx() + imeBottom).toDp() }
    val bandTop = with(density) { (BottomBandHeight.toPx() + navBottom).toDp() }
    // With the keyboard up the composer sits higher than the band, so the list needs the difference as padding.
    val extraBottom =
        if (imeBottom > navBottom) {
            (composerTop - bandTop).coerceAtLeast(0.dp)
        } else {
            0.dp
        }
    val closeLabel = stringResource(R.string.comments_close)
    val listState = rememberLazyListState()
    val lastIsMine = comments.lastOrNull()?.authorUserId == state.commentSelfUserId
    // Starts at 0 each time the thread enters composition, so the first effect run always scrolls
    // to the newest comment.
    val seenCount = remember { mutableIntStateOf(0) }
    LaunchedEffect(comments.size) {
        val count = state.comments.size
        // Scrolls only when the list grew and the newest comment is yours, this is the first load,
        // or the list was already at its end. Someone else's comment arriving while you read older
        // ones leaves your position alone.
        if (count > seenCount.intValue && (lastIsMine || seenCount.intValue == 0 || !listState.canScrollForward)) {
            listState.animateScrollToItem(count - 1)
        }
        // Also recorded when the list shrinks, so a later growth is measured from the smaller
        // size.
        seenCount.intValue = count
    }
    // The scrim is more transparent when the blurred copy sits beneath it, and more opaque when
    // blur is unavailable. onClickLabel tells accessibility services that the tap closes the
    // thread.
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .graphicsLayer { alpha = shown.coerceIn(0f, 1f) }
                .background(NibiColors.Background.copy(alpha = if (CAN_BLUR) 0.45f else 0.8f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClickLabel = closeLabel,
                    role = Role.Button,
                    onClick = onClose,
                ),
    ) {
        if (comments.isEmpty()) {
            Column(
                modifier =
                    Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(
                    imageVector = if (canComment) NibiIcons.MessageCircle else NibiIcons.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = NibiColors.TextSecondary,
                )
                Text(
                    text = stringResource(if (canComment) R.string.comments_empty else R.string.comments_unavailable),
                    color = NibiColors.TextSecondary,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // Taken once per change of the list, so relative times do not recompute on every frame.
            val nowMillis = remember(comments) { System.currentTimeMillis() }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 16.dp + extraBottom),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Bottom),
            ) {
                // Every row gets the same nowMillis, so relative times in one pass agree.
                items(state.comments) { comment ->
                    CommentRow(comment, state, nowMillis, onAction)
                }
            }
        }
    }
}

/** Records what this node draws into [layer] so the comments overlay can show it blurred. */
fun Modifier.seenBehindComments(layer: GraphicsLayer): Modifier {
    // Below API 31 the modifier is unchanged and the layer is never recorded, matching
    // CommentsBlurredCopy emitting nothing there.
    if (!CAN_BLUR) return this
    return this.drawWithContent {
        // The content is recorded into the shared layer on every draw, then the layer itself is
        // drawn so this node still shows normally; the overlay replays the same recording blurred.
        layer.record { this@drawWithContent.drawContent() }
        drawLayer(layer)
    }
}

/**
 * The first letter of each of the first two words of [name], upper-cased, e.g. "ada lovelace" gives
 * "AL"; a letter is a whole grapheme, so an accented letter or an emoji stays in one piece. A blank
 * name gives "?".
 */
internal fun initialsOf(name: String): String {
    // Whitespace runs split the words, and the filter drops the empty pieces that leading or
    // trailing blanks leave. Example: "  mary   ann lee " gives "mary", "ann" and "lee", the first
    // two are kept, and the result is "MA".
    val initials = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2).joinToString("") { word ->
        val graphemes = BreakIterator.getCharacterInstance()
        graphemes.setText(word)
        // next() returns the end of the first grapheme cluster, and each word here is non-empty,
        // so the substring is exactly one cluster. Kotlin's uppercase() ignores the device locale.
        word.substring(0, graphemes.next()).uppercase()
    }
    // Empty only when the name has no words at all, as with "" or "   ".
    return initials.ifEmpty { "?" }
}
