/*
 * Shows a paged, animated guide in a dialog. GuideCard wraps GuideCardContent in a full-window
 * dialog with a dimmed backdrop. GuideCardContent picks a fixed list of steps for the given Guide
 * and lays them out in a horizontal pager, with step dots and a skip/next/done row beneath it.
 * Each page draws its scene through GuideAnimation, whose frame loop runs only for the current
 * page and writes a progress value that the canvas reads while drawing. The scrim, the back press,
 * skip and done all end in the same onDismiss callback, and the card closes only when the caller
 * stops composing it.
 */
package app.pritanix.guide

import android.provider.Settings
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiCard
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.domain.guide.Guide
import app.pritanix.guide.GuideStepsKt.itemMove
import app.pritanix.staging.R
import kotlinx.coroutines.launch

/**
 * One guide scene, drawn on a phone-shaped canvas. While [active] it loops its animation; with
 * animations switched off in the system settings it shows a single still frame instead.
 */
@Composable
fun GuideAnimation(scene: GuideScene, active: Boolean, modifier: Modifier = Modifier) {
    val resolver = LocalContext.current.contentResolver
    // An animator duration scale of zero means the user has turned animations off.
    val reduceMotion = remember(resolver) {
        // This is looked up once per resolver, so a setting changed while the animation stays
        // composed is not seen until it is composed again. The default of 1f treats a missing
        // value as animations on.
        Settings.Global.getFloat(resolver, "animator_duration_scale", 1f) == 0f
    }
    // The state is keyed on scene, so a new scene starts again from its initial value. With
    // reduced motion no effect below ever writes it, so 0.45 stays fixed and is the still frame.
    // Otherwise it starts at 0 until the first frame arrives.
    val progress = remember(scene) { mutableFloatStateOf(if (reduceMotion) 0.45f else 0f) }
    // When active turns false, the LaunchedEffect leaves composition and its loop is cancelled.
    // progress keeps the last value written, so an inactive page shows the frame it stopped on.
    // Becoming active again launches a fresh effect that takes a new start time.
    if (active && !reduceMotion) {
        LaunchedEffect(scene) {
            // The first frame's time starts the cycle; every frame then sets progress to the
            // point reached in the current 3.6 s cycle. The loop only ends when the effect is
            // cancelled.
            val start = withInfiniteAnimationFrameNanos(FrameNanosToMillis())
            while (true) {
                withInfiniteAnimationFrameNanos(GuideProgressFrame(start, progress))
            }
        }
    }
    // clearAndSetSemantics with an empty block removes the drawing and everything inside it from
    // the accessibility tree. The step's title and body text are left to carry the meaning.
    Box(
        modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(NibiColors.BackgroundSecondary)
            .padding(vertical = 10.dp)
            .clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        // The height is fixed at 280 dp and aspectRatio derives the width from it: 280 × 0.518732
        // gives about 145 dp, centred inside the full-width box.
        Canvas(
            Modifier.height(280.dp)
                .aspectRatio(0.518732f)
                .clip(RoundedCornerShape(10.dp))
                .background(NibiColors.Background)
                .border(1.dp, NibiColors.Border, RoundedCornerShape(10.dp)),
        ) {
            // progress is read inside the draw block, so each new value written by the frame loop
            // invalidates the drawing of this canvas.
            drawScene(scene, progress.floatValue)
        }
    }
}

/**
 * The guide card, shown in a dialog over the current screen. [onDismiss] closes it.
 */
@Composable
fun GuideCard(guide: Guide, onDismiss: () -> Unit) {
    // Turning off the platform default width lets the content fill the whole window, so the Box
    // below can paint its own backdrop. A dismiss request from the dialog, such as a back press,
    // reaches onDismiss just as a scrim tap does.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // This full-window box is the scrim: 55 % black laid over the screen, where a tap anywhere
        // outside the card calls onDismiss.
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f)).clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            // clickable catches the tap before it can reach the scrim and dismiss from inside.
            Box(Modifier.fillMaxWidth().padding(horizontal = 24.dp).clickable { }) {
                GuideCardContent(guide = guide, onDismiss = onDismiss)
            }
        }
    }
}

/**
 * Builds the card body for one guide: it chooses that guide's steps, shows them in a pager and
 * offers skip, next and done. Used on its own, outside GuideCard, it draws no scrim and still
 * leaves closing to onDismiss.
 */
@Composable
fun GuideCardContent(guide: Guide, onDismiss: () -> Unit) {
    // The deck is a pure function of the guide — remember keeps the pager's page count stable
    // across the recompositions a scene animation triggers.
    val scenes = remember(guide) {
        // With no else branch, this when must name every Guide value, so adding a guide means
        // adding its deck here. The lists hold 8, 4, 4, 9, 4, 4, 4 and 3 steps, and the order
        // written is the page order.
        when (guide) {
            Guide.HOME -> listOf(
                GuideStep(GuideScene.HOME_ADD, R.string.guide_home_add_title, R.string.guide_home_add_body),
                GuideStep(GuideScene.TILE_UP, R.string.guide_tile_up_title, R.string.guide_tile_up_body),
                GuideStep(GuideScene.TILE_DOWN, R.string.guide_tile_down_title, R.string.guide_tile_down_body),
                GuideStep(GuideScene.TILE_HOLD, R.string.guide_tile_hold_title, R.string.guide_tile_hold_body),
                GuideStep(GuideScene.TILE_CARRY, R.string.guide_tile_carry_title, R.string.guide_tile_carry_body),
                GuideStep(GuideScene.HOME_PAGES, R.string.guide_home_pages_title, R.string.guide_home_pages_body),
                GuideStep(GuideScene.STREAK, R.string.guide_streak_title, R.string.guide_streak_body),
                GuideStep(GuideScene.WIDGET, R.string.guide_widget_title, R.string.guide_widget_body),
            )
            Guide.CHAT -> listOf(
                GuideStep(GuideScene.CHAT_NEW, R.string.guide_chat_new_title, R.string.guide_chat_new_body),
                GuideStep(GuideScene.CARD_SWIPE, R.string.guide_card_swipe_title, R.string.guide_card_swipe_body),
                GuideStep(GuideScene.CARD_HOLD, R.string.guide_card_hold_title, R.string.guide_card_hold_body),
                GuideStep(GuideScene.LIVE, R.string.guide_live_title, R.string.guide_live_body),
            )
            Guide.HISTORY -> listOf(
                GuideStep(GuideScene.HISTORY_PAGES, R.string.guide_history_pages_title, R.string.guide_history_pages_body),
                GuideStep(GuideScene.HISTORY_PLAY, R.string.guide_history_play_title, R.string.guide_history_play_body),
                GuideStep(GuideScene.HISTORY_EDIT, R.string.guide_history_edit_title, R.string.guide_history_edit_body),
                GuideStep(GuideScene.HISTORY_SAVE, R.string.guide_history_save_title, R.string.guide_history_save_body),
            )
            Guide.DRAW -> listOf(
                GuideStep(GuideScene.DRAW_ZOOM, R.string.guide_draw_zoom_title, R.string.guide_draw_zoom_body),
                GuideStep(GuideScene.FAN_OPEN, R.string.guide_fan_open_title, R.string.guide_fan_open_body),
                GuideStep(GuideScene.WHEEL_TURN, R.string.guide_wheel_turn_title, R.string.guide_wheel_turn_body),
                GuideStep(GuideScene.FAN_ROWS, R.string.guide_fan_rows_title, R.string.guide_fan_rows_body),
                GuideStep(GuideScene.TOOLS_LIST, R.string.guide_tools_list_title, R.string.guide_tools_list_body),
                GuideStep(GuideScene.UNDO, R.string.guide_undo_title, R.string.guide_undo_body),
                GuideStep(GuideScene.ERASE, R.string.guide_erase_title, R.string.guide_erase_body),
                GuideStep(GuideScene.SEND, R.string.guide_send_title, R.string.guide_send_body),
                GuideStep(GuideScene.COMMENTS, R.string.guide_comments_title, R.string.guide_comments_body),
            )
            // The third WRITE step is the shared itemMove value rather than one built inline.
            Guide.WRITE -> listOf(
                GuideStep(GuideScene.WRITE_PLACE, R.string.guide_write_place_title, R.string.guide_write_place_body),
                GuideStep(GuideScene.WRITE_COLOUR, R.string.guide_write_colour_title, R.string.guide_write_colour_body),
                itemMove,
                GuideStep(GuideScene.ITEM_RETAKE, R.string.guide_write_retake_title, R.string.guide_write_retake_body),
            )
            Guide.CAMERA -> listOf(
                GuideStep(GuideScene.CAMERA_ROWS, R.string.guide_camera_rows_title, R.string.guide_camera_rows_body),
                GuideStep(GuideScene.FRAME_PLACE, R.string.guide_frame_place_title, R.string.guide_frame_place_body),
                GuideStep(GuideScene.FRAME_WHEEL, R.string.guide_frame_wheel_title, R.string.guide_frame_wheel_body),
                GuideStep(GuideScene.FRAME_BACK, R.string.guide_frame_back_title, R.string.guide_frame_back_body),
            )
            Guide.CUT -> listOf(
                GuideStep(GuideScene.CUT_TOOLS, R.string.guide_cut_tools_title, R.string.guide_cut_tools_body),
                GuideStep(GuideScene.CUT_PICK, R.string.guide_cut_pick_title, R.string.guide_cut_pick_body),
                GuideStep(GuideScene.CUT_SHAPE, R.string.guide_cut_shape_title, R.string.guide_cut_shape_body),
                GuideStep(GuideScene.CUT_TWIST, R.string.guide_cut_twist_title, R.string.guide_cut_twist_body),
            )
            Guide.PEN -> listOf(
                GuideStep(GuideScene.PEN_FINGER, R.string.guide_pen_finger_title, R.string.guide_pen_finger_body),
                GuideStep(GuideScene.PEN_BUTTON, R.string.guide_pen_button_title, R.string.guide_pen_button_body),
                GuideStep(GuideScene.PEN_SLIDE, R.string.guide_pen_slide_title, R.string.guide_pen_slide_body),
            )
        }
    }
    // The page count is read from scenes through a lambda, and because scenes is remembered per
    // guide it stays the same while the card is shown.
    val pagerState = rememberPagerState(pageCount = { scenes.size })
    // The scope belongs to this composition, so a page scroll launched from the button is
    // cancelled if the card leaves composition.
    val scope = rememberCoroutineScope()
    // This is recomputed on every recomposition from the current page. It drives the skip action,
    // the button label and what the button does.
    val lastPage = pagerState.currentPage == scenes.lastIndex

    NibiCard(
        modifier =
            Modifier.widthIn(max = 420.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .testTag("guide.card"),
        shape = RoundedCornerShape(24.dp),
    ) {
        // The vertical scroll lets the whole card, pager, dots and buttons, scroll when it is
        // taller than the space the dialog gives it.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
            // Pages are aligned to the top, so shorter pages do not sit centred below taller ones.
            // Neighbouring pages can be composed while visible during a swipe, but their active
            // flag is false, so they hold their last frame instead of animating.
            HorizontalPager(state = pagerState, verticalAlignment = Alignment.Top) { page ->
                val step = scenes[page]
                Column(Modifier.padding(horizontal = 16.dp)) {
                    // Only the page the user is actually on plays its animation.
                    GuideAnimation(scene = step.scene, active = page == pagerState.currentPage)
                    Text(
                        stringResource(step.title),
                        modifier = Modifier.padding(top = 16.dp),
                        color = NibiColors.TextPrimary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // heightIn gives the body a floor of 84 dp, so a short body still reserves
                    // that space and the card's height shifts less between steps.
                    Text(
                        stringResource(step.body),
                        modifier = Modifier.padding(top = 4.dp).heightIn(min = 84.dp),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // Every deck above has at least three steps, so the dots always show for these guides;
            // a one-step deck would show none.
            if (scenes.size > 1) StepDots(index = pagerState.currentPage, count = scenes.size)

            Row(
                Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The skip action is only offered before the last page.
                if (!lastPage) {
                    // Skip calls the same onDismiss as done and the scrim; it does not move the
                    // pager.
                    NibiTextAction(
                        stringResource(R.string.guide_skip),
                        onDismiss,
                        Modifier.testTag(GuideTags.SKIP),
                        NibiColors.TextSecondary,
                    )
                }
                // Pushes the primary button to the end of the row, also when skip is absent.
                Spacer(Modifier.weight(1f))
                // For HOME, with 8 steps and lastIndex 7, pages 0 to 6 show next beside a skip
                // action. On page 7 the label becomes done and skip disappears.
                NibiPrimaryButton(
                    stringResource(if (lastPage) R.string.guide_done else R.string.guide_next),
                    {
                        if (lastPage) {
                            // Done closes the guide.
                            onDismiss()
                        } else {
                            // The scroll runs in scope because animateScrollToPage suspends. The
                            // target is one past the page that is current at the moment of the
                            // tap, and since this branch only runs when that page is not the last,
                            // the target stays within the deck.
                            scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                        }
                    },
                    Modifier.testTag(GuideTags.PRIMARY),
                )
            }
        }
    }
}

/** Step position as small dots — decorative; the real progress reads out through the a11y label. */
@Composable
fun StepDots(index: Int, count: Int) {
    // The readout is 1-based: index 2 of count 9 passes 3 and 9 to the guide_step string.
    val position = stringResource(R.string.guide_step, index + 1, count)
    Row(
        Modifier.fillMaxWidth().padding(top = 4.dp).semantics { contentDescription = position },
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        // animateColorAsState is called once per dot in a fixed order, so each dot keeps its own
        // animation. When index moves, the old dot fades to the border colour while the new one
        // fades to moss.
        repeat(count) { i ->
            Box(
                Modifier.size(6.dp)
                    .clip(CircleShape)
                    .background(color = animateColorAsState(if (i == index) NibiColors.Moss else NibiColors.Border, label = "guide-step-dot").value),
            )
        }
    }
}
