package app.pritanix.feature.canvas

import android.util.Log
import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewModelScope
import app.pritanix.domain.drawing.Tool
import app.pritanix.feature.canvas.stylus.StylusButtonGestures
import app.pritanix.feature.canvas.stylus.StylusGesture
import app.pritanix.feature.canvas.stylus.StylusKeys
import app.pritanix.feature.canvas.stylus.StylusViewModel
import app.pritanix.feature.canvas.stylus.buttonSeen
import app.pritanix.feature.canvas.stylus.down
import app.pritanix.feature.canvas.stylus.up
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The stylus on the canvas: while the canvas is shown its button's key events come here, and its
 * clicks take up the eraser and back, or turn the wheel; while it is in front, an S Pen put back
 * sends the page.
 */
@Composable
internal fun CanvasStylus(
    viewModel: CanvasViewModel,
    stylusViewModel: StylusViewModel = hiltViewModel(),
    sPen: SPenAutoSendViewModel = hiltViewModel(),
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(lifecycle, viewModel) { spenAutoSendCollect(lifecycle, viewModel, sPen) }
    val scope = rememberCoroutineScope()
    // A double click switches what a single click does: the eraser and back, or the next wheel entry.
    val cycling = remember { mutableStateOf(false) }
    val handler = remember(viewModel, stylusViewModel) {
        val gestures = StylusButtonGestures(scope) { viewModel.stylusGesture(it, cycling) }
        StylusButtonHandler(stylusViewModel, BooleanArray(1), gestures, mutableStateOf(false))
    }
    DisposableEffect(handler) {
        StylusKeys.listener = { key ->
            if (key.keyCode == KeyEvent.KEYCODE_STYLUS_BUTTON_PRIMARY && key.repeatCount == 0) handler(key.action == KeyEvent.ACTION_DOWN)
        }
        onDispose { StylusKeys.listener = null }
    }
}

/**
 * The stylus button went down ([pressed]) or up: a stylus is in use and its button is seen; with
 * button shortcuts on, its presses make clicks and holds.
 */
internal fun CutAlign.stylusButtonIs(
    stylusViewModel: StylusViewModel,
    stylusButtonDown: BooleanArray,
    stylusButton: StylusButtonGestures,
    stylus: MutableState<Boolean>,
    pressed: Boolean,
) {
    if (stylusButtonDown[0] == pressed) return
    stylusButtonDown[0] = pressed
    stylus.value = true
    val settings = stylusViewModel.settings.value
    if (!settings.buttonSeen) stylusViewModel.viewModelScope.launch { stylusViewModel.buttonSeen() }
    if (!settings.buttonShortcuts) return
    if (pressed) stylusButton.down() else stylusButton.up()
}

/**
 * A stylus button gesture, ignored while typing: a single click takes up the eraser (or puts it
 * back for the tool, colour, width and opacity held before), or, after a double click, turns the
 * wheel to its next entry; a double click switches between the two.
 */
internal fun CanvasViewModel.stylusGesture(gesture: StylusGesture, cycling: MutableState<Boolean>) {
    val state = _uiState.value
    if (state.typing) return
    when (gesture) {
        StylusGesture.SINGLE_CLICK -> if (cycling.value) {
            val items = state.availableItems
            selectWheelItem(items[Math.floorMod(items.indexOf(state.wheelItem) + 1, items.size)])
        } else if (!state.posting) {
            if (state.tool != Tool.ERASER || state.textTool || state.imageTool) {
                beforeEraser = state
                selectTool(Tool.ERASER)
            } else {
                val back = beforeEraser
                if (back == null) {
                    selectTool(Tool.PEN)
                } else {
                    selectTool(back.tool)
                    if (_uiState.value.tool == back.tool) {
                        _uiState.update { it.copy(colorArgb = back.colorArgb, width = back.width, opacity = back.opacity) }
                    }
                }
            }
        }
        StylusGesture.DOUBLE_CLICK -> cycling.value = !cycling.value
        StylusGesture.HOLD_START, StylusGesture.HOLD_END -> Unit
    }
}

/**
 * The S Pen put back into its holder sends the page, when it is ready to go and something was
 * drawn since the canvas came to the front; otherwise the reason it was not sent is logged.
 */
internal fun CanvasViewModel.collapseForAutoSend() {
    val state = _uiState.value
    val reason = when {
        !state.loaded || authorUserId == "unknown" -> "not initialised"
        handedOff || state.postGeneration > 0 && !state.draft.hasUnsavedWork -> "already sent"
        state.posting -> "send in progress"
        inProgress.isNotEmpty() -> "a stroke is still being drawn"
        state.note == null && state.conversationId == null && state.peerUserId == null -> "no recipient"
        state.conversationGone -> "conversation no longer available"
        state.placingSticker -> "something is being placed"
        !state.canPost -> "empty note"
        !drewSinceResumed -> "nothing drawn since the canvas came to the front"
        else -> null
    }
    if (reason != null) {
        Log.i("NibiSPen", "Auto-send skipped: $reason")
        return
    }
    post()
    Log.i("NibiSPen", "Auto-send triggered")
}
