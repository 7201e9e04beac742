/*
 * Packs many unrelated callbacks into one Function1: five untyped slots hold the captured values,
 * and classId picks the branch of invoke that casts them back and runs. The secondary constructors
 * fill the slots in the order those branches expect; three of them fix classId at 8, 9 and 11.
 * Branches cover sticker cut mode and cut shape, activity result registration, wheel scroll
 * summing, cursor drawing, IME request setup, year picking, popup showing, back stack entries,
 * conversation menu rows and posting text to the main thread. A slot order that does not match
 * classId makes a cast in invoke fail at run time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.feature.canvas

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import androidx.activity.`EdgeToEdge$$ExternalSyntheticLambda0`
import androidx.activity.`OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0`
import androidx.activity.compose.ActivityResultLauncherHolder
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.foundation.gestures.isLowScrollingDelta
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.input.internal.AndroidLegacyPlatformTextInputServiceAdapter
import androidx.compose.foundation.text.input.internal.CursorAnimationState
import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest
import androidx.compose.material3.internal.CalendarMonth
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.util.VelocityTracker1D
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import androidx.core.app.ActivityCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.internal.NavControllerImpl
import app.pritanix.feature.conversations.ConversationMenuRow
import app.pritanix.feature.conversations.ConversationMenuViewModel
import app.pritanix.feature.conversations.ConversationMenuViewModelLoad
import app.pritanix.feature.conversations.HomeViewModel
import app.pritanix.feature.live.LiveSessionControllerStop
import app.pritanix.feature.widget.WidgetPinnedReceiverOnReceive
import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlin.math.round
import kotlin.ranges.IntRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Several lambdas share this class; classId picks the case that runs and each case
// casts the captured slots back to their types.
class StickerStudioLambda(
    val slot0: Any?,
    val slot1: Any?,
    val slot2: Any?,
    val slot3: Any?,
    val slot4: Any?,
    val classId: Byte,
) : Function1<Any?, Any?> {

    /**
     * The argument order differs from the primary constructor: state goes into slot1, between
     * slot0 and slot2. Any classId can be passed.
     */
    constructor(classId: Byte, state: MutableState<*>?, slot0: Any?, slot2: Any?, slot3: Any?, slot4: Any?) : this(
        slot0,
        state,
        slot2,
        slot3,
        slot4,
        classId,
    )

    /**
     * Builds case 8: the mask goes to slot0, the shape state to slot1, the draft state to slot2,
     * the other state to slot3 and the model to slot4.
     */
    constructor(state: MutableState<*>, state2: MutableState<*>, mask: StickerMask?, model: StickerStudioViewModel, state3: MutableState<*>) : this(
        slot0 = mask,
        slot1 = state,
        slot2 = state2,
        slot3 = state3,
        slot4 = model,
        classId = 8,
    )

    /**
     * Builds case 9: the callback goes to slot0, the Boolean state to slot1, the selected-row
     * state to slot2, the action to slot3 and the menu view model to slot4.
     */
    constructor(function1: (String) -> Unit, action: String, model: ConversationMenuViewModel, state: MutableState<*>, state2: MutableState<*>) : this(
        slot0 = function1,
        slot1 = state,
        slot2 = state2,
        slot3 = action,
        slot4 = model,
        classId = 9,
    )

    /**
     * Builds case 11, which the else branch handles: the context goes to slot0 and the callback to
     * slot4, with the three states in between.
     */
    constructor(context: Context, function1: (String) -> Unit, state: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) : this(
        context,
        state,
        state2,
        state3,
        function1,
        11,
    )

    /**
     * The type of input depends on classId. Branches 1 and 6 return the GpuCanvasOnDispose built
     * at their end, branch 2 returns a Boolean, and the rest return Unit.
     */
    override operator fun invoke(input: Any?): Any? =
        when (classId.toInt()) {
            0 -> {
                val mask = slot0 as StickerMask?
                val function0 = slot1 as MutableState<*>
                val function2 = slot2 as MutableState<*>
                val function3 = slot3 as MutableState<*>
                val state = slot4 as MutableState<CutMode>
                val it = input as CutMode
                // stickerCutScreenLetGo runs before the new mode is stored, as it does first in
                // every case of StickerStudioActionLambda.
                stickerCutScreenLetGo(mask, function0, function2, function3)
                state.value = it
                Unit
            }
            1 -> {
                val holder = slot0 as ActivityResultLauncherHolder<Any?>
                val function2 = slot2 as ActivityResultRegistry
                val key = slot3 as String
                val contracts = slot4 as ActivityResultContract<Any?, Any?>
                val onResult = slot1 as MutableState<*>
                val onDispose = input as DisposableEffectScope
                // The launcher from the registry is kept on the holder under the captured key and
                // contract. The returned GpuCanvasOnDispose is built from that same holder.
                holder.launcher = function2.register(
                    key,
                    contracts,
                    `OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0`(onResult, 2),
                )
                GpuCanvasOnDispose(holder, 1)
            }
            2 -> {
                val channel = slot0 as MouseWheelScrollingLogic
                val function0 = slot1 as Ref.ObjectRef<MouseWheelScrollingLogic.MouseWheelScrollDelta>
                val function1 = slot2 as Ref.FloatRef
                val function3 = slot3 as ScrollingLogic
                val function4 = slot4 as Ref.BooleanRef
                val currentFosValue = input as Float
                // When sumOrNull gives null, none of the refs change and the branch returns false.
                // Otherwise it returns true.
                val channelSum = MouseWheelScrollingLogic.sumOrNull(channel.channel)
                if (channelSum != null) {
                    val velocityTracker =
                        channel.velocityTracker
                    // The x and y of the summed delta feed the two velocity trackers, both with
                    // the sum's timestamp.
                    val packedValue = channelSum.value
                    val timeMillis = channelSum.timeMillis
                    (velocityTracker.contentMap as VelocityTracker1D).addDataPoint(
                        packedValue.x,
                        timeMillis,
                    )
                    (velocityTracker.containerMap as VelocityTracker1D).addDataPoint(
                        packedValue.y,
                        timeMillis,
                    )
                    // The object ref keeps a running total that grows by each sum. So function1
                    // holds the single-axis value of the whole total, not just of this batch.
                    function0.element = function0.element
                        .plus(channelSum)
                    function1.element = function3.toSingleAxisDeltaFromAngle(
                        function3.reverseIfNeeded(
                            function0.element.value,
                        ),
                    )
                    // function4 is set true only when the new single-axis total differs from the
                    // float passed in by enough that isLowScrollingDelta returns false.
                    function4.element =
                        !isLowScrollingDelta(
                            function1.element - currentFosValue,
                        )
                }
                channelSum != null
            }
            3 -> {
                val cursorAnimationState = slot0 as CursorAnimationState
                val transformedText = slot1 as OffsetMapping
                val legacyTextFieldState = slot2 as TextFieldValue
                val state = slot3 as LegacyTextFieldState
                val brush = slot4 as SolidColor
                val drawWithContent = input as LayoutNodeDrawScope
                // The content is drawn first so that the cursor line lands on top of it.
                drawWithContent.drawContent()
                val fosValue =
                    cursorAnimationState.cursorAlpha
                // At zero cursorAlpha only the content is drawn. Any other alpha is used as the
                // line's alpha below.
                if (fosValue != 0f) {
                    // The selection start is mapped through the offset mapping before it indexes
                    // the cursor rect of the laid-out text.
                    val selection =
                        transformedText.originalToTransformed(
                            legacyTextFieldState.selection.start,
                        )
                    val layoutResult = state.layoutResult
                    val cursor =
                        if (layoutResult != null) {
                            layoutResult.value.getCursorRect(selection)
                        } else {
                            // With no layout the rect is empty at the origin, so the line runs
                            // from y 0 to y 0 at the clamped x.
                            Rect(left = 0f, top = 0f, right = 0f, bottom = 0f)
                        }
                    // The stroke width is 2.dp in pixels, floored, with a minimum of 1px. For
                    // example, at 2.625 pixels per dp this gives 5.25, floored to 5.
                    val floorToOdd =
                        floor(
                            drawWithContent
                                .toPx(2.dp),
                        )
                    val roundToPx =
                        if (floorToOdd < 1f) {
                            1f
                        } else {
                            floorToOdd
                        }
                    // The centre x is cursor.left plus half the width, limited to at most the
                    // canvas width minus half the width and then at least half the width. For
                    // example, width 5 on a 100px canvas keeps x within 2.5 to 97.5. On a canvas
                    // narrower than the stroke, the lower bound wins.
                    val left =
                        drawWithContent.canvasDrawScope.size.width - roundToPx / 2.0f
                    val interpolated =
                        cursor.left +
                            roundToPx / 2.0f
                    val left2 =
                        if (interpolated > left) {
                            left
                        } else {
                            interpolated
                        }
                    val copy =
                        if (left2 < roundToPx / 2.0f) {
                            roundToPx / 2.0f
                        } else {
                            left2
                        }
                    // Odd widths centre on a half pixel and even widths on a whole pixel, so both
                    // stroke edges fall on pixel boundaries. For example, width 5 at 40.7 gives
                    // 40.5, covering 38 to 43. Width 4 at 40.7 gives 41, covering 39 to 43.
                    val cursorX: Float =
                        if (roundToPx.toInt() % 2 == 1) {
                            floor(copy) + 0.5f
                        } else {
                            round(copy)
                        }
                    drawWithContent.drawLine(
                        brush = brush,
                        start = Offset(cursorX, cursor.top),
                        end = Offset(cursorX, cursor.bottom),
                        strokeWidth = roundToPx,
                        alpha = fosValue,
                    )
                }
                Unit
            }
            4 -> {
                val legacyTextFieldState = slot0 as TextFieldValue
                val textFieldSelectionManager =
                    slot1 as AndroidLegacyPlatformTextInputServiceAdapter
                val editingBuffer = slot2 as ImeOptions
                val keyEvent = slot3 as (List<EditCommand>) -> Unit
                val adapter = slot4 as (ImeAction) -> Unit
                val legacyTextInputMethodRequest = input as LegacyTextInputMethodRequest
                // The node may be null. Then the three request fields below that read from it are
                // set to null.
                val androidLegacyPlatformTextInputServiceAdapter =
                    textFieldSelectionManager.textInputModifierNode
                // Every run overwrites the request's value, options and both callbacks with the
                // captured ones.
                legacyTextInputMethodRequest.state = legacyTextFieldState
                legacyTextInputMethodRequest.imeOptions = editingBuffer
                legacyTextInputMethodRequest.onEditCommand = keyEvent
                legacyTextInputMethodRequest.onImeActionPerformed = adapter
                legacyTextInputMethodRequest.legacyTextFieldState =
                    (androidLegacyPlatformTextInputServiceAdapter)?.legacyTextFieldState
                legacyTextInputMethodRequest.textFieldSelectionManager =
                    (androidLegacyPlatformTextInputServiceAdapter)?.textFieldSelectionManager
                legacyTextInputMethodRequest.viewConfiguration =
                    (androidLegacyPlatformTextInputServiceAdapter)?.let {
                        it.currentValueOf(LocalViewConfiguration)
                    }
                Unit
            }
            5 -> {
                val scope = slot0 as CoroutineScope
                val state = slot1 as MutableState<Boolean>
                val pagerState = slot2 as LazyListState
                val yearRange = slot3 as IntRange
                val displayedMonth = slot4 as CalendarMonth
                val year = input as Int
                // The Boolean state is flipped before the coroutine starts. The launched block
                // gets the pager state, the chosen year, the year range and the displayed month.
                state.value = !state.value
                scope.launch(
                    block =
                        WidgetPinnedReceiverOnReceive(
                            pagerState,
                            year,
                            yearRange,
                            displayedMonth,
                            null,
                            1,
                        ),
                )
                Unit
            }
            6 -> {
                val function2 = slot0 as PopupLayout
                val function3 = slot1 as (() -> Unit)?
                val shouldDismissOnBackPress = slot2 as PopupProperties
                val testTag = slot3 as String
                val parentLayoutDirection = slot4 as LayoutDirection
                val onDispose = input as DisposableEffectScope
                // The popup view is added to the window manager first, and only then are its
                // parameters updated from the captured callback, properties, test tag and layout
                // direction.
                function2.windowManager.addView(function2, function2.params)
                function2.updateParameters(
                    function3,
                    shouldDismissOnBackPress,
                    testTag,
                    parentLayoutDirection,
                )
                GpuCanvasOnDispose(function2, 14)
            }
            7 -> {
                val isPop = slot0 as Ref.BooleanRef
                val popUpTo = slot1 as ArrayList<NavBackStackEntry>
                val backStackIndex = slot2 as Ref.IntRef
                val navControllerImpl = slot3 as NavControllerImpl
                val saveState = slot4 as Bundle?
                val destIndex = input as NavBackStackEntry
                // The shared flag is set for every entry this callback sees, whether or not the
                // entry is found in the list.
                isPop.element = true
                // When the entry is in the list, the entries from backStackIndex up to and
                // including it are passed on, and backStackIndex moves just past it for the next
                // call. For example, index 0 with the entry at position 2 passes positions 0 to 2
                // and sets the index to 3. An entry not in the list passes an empty list and
                // leaves the index as it was.
                val indexOf = popUpTo.indexOf(destIndex)
                val subList: List<NavBackStackEntry> =
                    if (indexOf !=
                        -1
                    ) {
                        val copy =
                            indexOf + 1
                        val subList =
                            popUpTo.subList(backStackIndex.element, copy)
                        backStackIndex.element =
                            copy
                        subList
                    } else {
                        emptyList()
                    }
                navControllerImpl.addEntryToBackStack(
                    destIndex.destination,
                    saveState,
                    destIndex,
                    subList,
                )
                Unit
            }
            8 -> {
                val mask = slot0 as StickerMask?
                val function0 = slot1 as MutableState<*>
                val function1 = slot2 as MutableState<CutDraft?>
                val function2 = slot3 as MutableState<*>
                val study = slot4 as StickerStudioViewModel
                val it = input as CutShape
                // The shape state is cast again with CutShape as its type so that the picked shape
                // can be stored in it.
                val activity = function0 as MutableState<CutShape>
                activity.value = it
                // With no draft, only the shape state changes.
                val state = function1.value
                if (state != null) {
                    // The shape's polygon over the unit square from (0,0) to (1,1) replaces the
                    // draft's polygon and shape. An empty polygon leaves the draft as it was and
                    // skips stickerStudioCutToDraft.
                    val swap =
                        CutAlign.cutShapePolygon(
                            it,
                            PointF(0f, 0f),
                            PointF(1f, 1f),
                        )
                    val aspect =
                        if (swap.isNotEmpty()) {
                            state.copy(
                                polygon = swap,
                                shape = it,
                            )
                        } else {
                            null
                        }
                    if (aspect != null) {
                        function1.value = aspect
                        stickerStudioCutToDraft(mask, study, function1, function2)
                    }
                }
                Unit
            }
            9 -> {
                val function1 = slot0 as (String) -> Unit
                val cutMode = slot1 as MutableState<Boolean>
                val selectedRow = slot2 as MutableState<ConversationMenuRow?>
                val action = slot3 as String
                val item = slot4 as ConversationMenuViewModel
                val row = input as ConversationMenuRow
                // The Boolean state is set false for every row, before the row itself is handled.
                cutMode.value = false
                // Rows are chosen by ordinal. Ordinal 2 starts a load in the view model scope only
                // when a pending proposal id exists. Ordinal 3 calls function1 with the captured
                // action. Any other row becomes the selected row.
                when (row.ordinal) {
                    2 -> {
                        val pendingProposalId = item._uiState.value.pendingProposalId
                        if (pendingProposalId != null) {
                            item.viewModelScope.launch(
                                block = ConversationMenuViewModelLoad(item, pendingProposalId, null, 1),
                            )
                        }
                    }
                    3 -> function1(action)
                    else -> selectedRow.value = row
                }
                Unit
            }
            10 -> {
                val trackDrag = slot0 as Function3<*, *, *, *>?
                val onDragEnd = slot2 as (String) -> Unit
                val scope = slot3 as CoroutineScope
                val user = slot4 as HomeViewModel
                val activity = slot1 as MutableState<Any?>
                val conversation = input as String
                // With no trackDrag, onDragEnd runs at once with the string. Otherwise a coroutine
                // is launched and gets the view model, the string, onDragEnd and the slot1 state.
                if (trackDrag == null) {
                    onDragEnd(conversation)
                } else {
                    scope.launch(
                        block =
                            LiveSessionControllerStop(
                                user,
                                conversation,
                                onDragEnd,
                                activity,
                                null,
                                2,
                            ),
                    )
                }
                Unit
            }
            else -> {
                val context = slot0 as Context
                val function1 = slot4 as (String) -> Unit
                val state = slot1 as MutableState<*>
                val state2 = slot2 as MutableState<*>
                val state3 = slot3 as MutableState<*>
                val text = input as String
                // The work is posted to the context's main executor, so it runs later on the main
                // thread, not inside this call. It receives the text, the callback and the three
                // states.
                ActivityCompat.getMainExecutor(context)
                    .execute(
                        `EdgeToEdge$$ExternalSyntheticLambda0`(text, function1, state, state2, state3, 1),
                    )
                Unit
            }
        }
}
