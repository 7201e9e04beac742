/*
 * Runs one of three pointer gestures, chosen by the mode byte, and reports results by writing into
 * the caller's shared states. The end and drag arguments are cast differently per mode: modes 0
 * and 1 need MutableStates for both, and any other mode needs a SnapshotStateList and a
 * MutableIntState.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Pointer input whose gesture is chosen by mode: vertical drag, press tracking, or tap selection.
internal class NibiColorPickerDragHandler(private val mode: Byte, private val start: MutableState<Any?>, private val end: Any?, private val drag: MutableState<*>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val scope = this
        // Mode 0 is vertical drag, 1 is press tracking, and any other value selects by tap.
        when (mode.toInt()) {
            0 -> run {
                val endState = end as MutableState<Any?>
                val dragState = drag as MutableState<Float>
                // start gets the down Offset, drag amounts add up in dragState, and endState
                // becomes true when the drag finishes or false when it is cancelled.
                scope.detectVerticalDragGestures(onDragStart = { start.value = it }, onDragEnd = { endState.value = true }, onDragCancel = { endState.value = false }, onVerticalDrag = { change, dragAmount -> change.consume(); dragState.value += dragAmount })
            }
            1 -> scope.awaitEachGesture {
                val down = awaitFirstDown()
                // For each gesture, drag reads true while pressed, and end gets the lift position,
                // or null if the press is cancelled.
                start.value = down.position
                (drag as MutableState<Any?>).value = true
                (end as MutableState<Any?>).value = waitForUpOrCancellation()?.position
                (drag as MutableState<Any?>).value = false
            }
            else -> run {
                val hits: SnapshotStateList<Any?> = end as SnapshotStateList<Any?>
                val selected = drag as MutableIntState
                scope.detectTapGestures { tapped ->
                    if (hits.isNotEmpty()) {
                        // Map the tap's horizontal position onto the list's entries.
                        val index = (tapped.x / scope.size.width * hits.size).toInt().coerceIn(0, hits.lastIndex)
                        // With width 300 and 4 entries, x=200 gives 2.67, so index 2; x=300 gives
                        // 4, which is coerced to 3.
                        selected.intValue = index
                        start.value = hits[index]
                    }
                }
            }
        }
    }
}
