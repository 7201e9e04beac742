package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** How near a palette row's arc a press must land to turn the row (as near as the font row's reach). */
internal val PaletteReach: Dp = 40.dp

/** The drag, in pixels, that turns the palette row by one palette: the fan's width less its side margins. */
internal fun paletteRowWidth(widthPx: Int, density: Float): Float = (widthPx - 2 * 24f * density).coerceAtLeast(1f)

/**
 * Turns the palette row with the pointer that went [down]: [turn] follows the drag, one palette
 * each [rowWidth] pixels, and on the lift settles on the nearest palette, whose place goes to
 * [onTurn]. A press that never passes the touch slop turns nothing and is left to what lies beneath.
 */
internal suspend fun AwaitPointerEventScope.turnPalette(
    down: PointerInputChange,
    turn: Animatable<Float, *>,
    scope: CoroutineScope,
    rowWidth: Float,
    onTurn: (Int) -> Unit,
) {
    val from = turn.value
    var dragged = 0f
    var turning = false
    while (true) {
        val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id } ?: break
        if (change.changedToUp()) {
            if (turning) change.consume()
            break
        }
        dragged += change.positionChange().x
        if (!turning && abs(dragged) > viewConfiguration.touchSlop) turning = true
        if (turning) {
            change.consume()
            // Dragging to the left brings the next palette in.
            val at = from - dragged / rowWidth
            scope.launch { turn.snapTo(at) }
        }
    }
    if (!turning) return
    val target = (from - dragged / rowWidth).roundToInt()
    scope.launch { turn.animateTo(target.toFloat()) }
    onTurn(target)
}
