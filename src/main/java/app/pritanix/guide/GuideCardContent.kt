/*
 * Builds composable content lambdas for the guide card and two thin wrappers, plus a drag callback
 * for text selection handles. The card stacks a scrollable pager of steps, page dots when there is
 * more than one step, and a button row: skip calls onFinish directly, while the primary button
 * runs a remembered GuideNextAction. HandleDragListener keeps its running drag distance in a
 * shared Ref cell that outlives each call, and on every move maps the dragged handle back to a
 * character offset through the current text layout.
 */
package app.pritanix.guide

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.feature.conversations.HomeTile
import app.pritanix.feature.conversations.TileActions
import app.pritanix.feature.conversations.TileMenu
import app.pritanix.settings.SettingsDangerOutlineButton
import app.pritanix.staging.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * isLastPage comes from the caller and is not checked against pagerState here, so the skip button,
 * the button label and the next action all rely on the caller keeping it in step with the pager.
 */
fun guideCardContent(
    pagerState: PagerState,
    steps: List<*>,
    isLastPage: Boolean,
    onFinish: () -> Unit,
    scope: CoroutineScope,
): @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
    ) {
        HorizontalPager(
            state = pagerState,
            verticalAlignment = Alignment.Top,
            pageContent = guidePageContent(steps, pagerState),
        )
        // One step or an empty list shows no dots; three steps pass size 3 and the current page
        // index to StepDots.
        if (steps.size > 1) {
            StepDots(pagerState.currentPage, steps.size)
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The skip action is only offered before the last page.
            if (!isLastPage) {
                NibiTextAction(
                    stringResource(R.string.guide_skip),
                    onFinish,
                    Modifier.testTag("guide.skip"),
                    NibiColors.TextSecondary,
                )
            }
            // The weighted spacer takes the leftover width, keeping the primary button at the end
            // whether or not skip is shown.
            Spacer(Modifier.weight(1f))
            val nextLabel = stringResource(if (isLastPage) R.string.guide_done else R.string.guide_next)
            // Keyed on all four inputs, so the callback is rebuilt when isLastPage flips on
            // reaching the last page instead of keeping the old flag.
            val onNext = remember(isLastPage, onFinish, scope, pagerState) {
                GuideNextAction(isLastPage, onFinish, scope, pagerState)
            }
            NibiPrimaryButton(
                nextLabel,
                onNext,
                Modifier.testTag("guide.next"),
            )
        }
    }
}

/**
 * Drags a selection handle: the dragged end follows the pointer while the
 * opposite end of the selection stays where it is.
 */
class HandleDragListener(
    private val dragTotalDistance: Ref.LongRef,
    private val state: TextFieldSelectionState,
    private val handle: Handle,
    private val dragBeginPosition: Ref.LongRef,
    private val isStartHandle: Boolean,
) : (PointerInputChange, Offset) -> Unit {

    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Adds this move to the packed total kept in the Ref, measured from dragBeginPosition
        // across calls.
        dragTotalDistance.element = (Offset(dragTotalDistance.element) + dragAmount).packedValue
        val textLayoutState = state.textLayoutState
        val textFieldState = state.textFieldState
        // Without a layout, no offsets can be mapped, so the move ends here, after the distance
        // has already been recorded.
        val layoutResult = textLayoutState.layoutResult ?: return
        val multiParagraph = layoutResult.multiParagraph
        // Uses the whole accumulated distance, not this step's delta: a begin of (100, 40) plus a
        // total of (12, -3) places the handle at (112, 37).
        state.updateHandleDragging(handle, Offset(dragBeginPosition.element) + Offset(dragTotalDistance.element))
        // Only the dragged end follows the handle position; the other end keeps the current
        // selection bound.
        val startOffset = if (isStartHandle) {
            multiParagraph.getOffsetForPosition(state.handleDragPosition)
        } else {
            textFieldState.visualText.selection.start
        }
        val endOffset = if (isStartHandle) {
            textFieldState.visualText.selection.end
        } else {
            multiParagraph.getOffsetForPosition(state.handleDragPosition)
        }
        val previousSelection = textFieldState.visualText.selection
        // 9 is the text handle move haptic feedback type.
        val newSelection = state.updateSelection(
            textFieldState.visualText,
            startOffset,
            endOffset,
            isStartHandle,
            SelectionAdjustment.CharacterWithWordAccelerate,
            false,
            false,
            HapticFeedbackType(9),
        )
        // Skips applying only when a drag would collapse a selection that was not collapsed;
        // previousSelection is read before updateSelection for this check.
        if (previousSelection.collapsed || !newSelection.collapsed) {
            textFieldState.selectCharsIn(newSelection)
        }
    }
}

/**
 * Passes every argument through to SettingsDangerOutlineButton unchanged.
 */
fun settingsDangerOutlineButtonContent(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
): @Composable () -> Unit = {
    SettingsDangerOutlineButton(text, icon, onClick, modifier, enabled)
}

/**
 * The same pass-through for TileMenu; the caller controls visibility through expanded and
 * onDismiss.
 */
fun tileMenuContent(
    tile: HomeTile,
    actions: TileActions,
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier,
): @Composable () -> Unit = {
    TileMenu(tile, actions, expanded, onDismiss, modifier)
}
