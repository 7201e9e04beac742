package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Diameter of the centre tool in the canvas's bottom band; the comments box grows to this height. */
val CenterToolSize = 64.dp

/** How far the centre tool stands above the bottom band. */
val CenterToolRaise = 20.dp

/** Height of the tool band along the canvas's bottom edge, above the navigation bar. */
val BottomBandHeight = 88.dp

/** Diameter of the round tools either side of the centre tool. */
val SideToolSize = 48.dp

/** Space between the side tools and the centre tool. */
val SideToolGap = 12.dp

/** A round tool beside the centre tool: undo, redo, post. */
@Composable
internal fun SideToolButton(label: String, onClick: () -> Unit, enabled: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(SideToolSize)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The theme's text colours on its surface: bright when enabled, dimmer (still readable) when not.
        val ink = if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
        Text(label, color = ink, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 2)
    }
}

/**
 * The centre tool: shows the wheel entry in hand, ringed in the current colour. A tap opens or
 * closes the fan; a sideways drag turns the wheel one entry per [WheelStep] dragged, [onPass]
 * marking each entry passed, and the entry it rests on is taken up ([onTurn]) once the finger lifts.
 */
@Composable
internal fun CenterToolButton(
    label: String,
    colorArgb: Int,
    onTap: () -> Unit,
    onTurn: (Int) -> Unit,
    modifier: Modifier = Modifier,
    onPass: () -> Unit = {},
) {
    val dragged = remember { FloatArray(1) }
    val turned = remember { IntArray(1) }
    // The drag keeps running across recompositions and always turns through the newest callback.
    val turn by rememberUpdatedState(onTurn)
    val pass by rememberUpdatedState(onPass)
    // A lift, or a pointer lost, settles the wheel on the entry it was turned to.
    val settle = { if (turned[0] != 0) turn(turned[0]); turned[0] = 0 }
    Box(
        modifier
            .size(CenterToolSize)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(4.dp, Color(colorArgb), CircleShape)
            .testTag("centreTool")
            .pointerInput(Unit) {
                val step = WheelStep.toPx()
                detectHorizontalDragGestures(onDragStart = { dragged[0] = 0f; turned[0] = 0 }, onDragEnd = settle, onDragCancel = settle) { change, amount ->
                    change.consume()
                    dragged[0] += amount
                    // Dragging left brings the next entry under the notch, right the one before.
                    while (dragged[0] <= -step) { dragged[0] += step; turned[0]++; pass() }
                    while (dragged[0] >= step) { dragged[0] -= step; turned[0]--; pass() }
                }
            }
            .clickable(onClick = onTap),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 2)
    }
}

/** How far a drag on the centre tool goes to turn the wheel by one entry. */
private val WheelStep = 40.dp
