/*
 * One pointer input handler serves five gesture kinds, chosen by the integer kind, and the four
 * untyped slots gesture, menu, scope and haptics are cast to different types in each branch. Kind
 * 0 runs galleryTileTap for every gesture, kind 1 detects taps while mirroring presses to an
 * interaction source, kinds 2 and 3 hand each gesture to the canvas handle functions, and any
 * other value tracks a drag clamped to the surface. Callers must pass values whose types match the
 * casts of the branch they select.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.pritanix.feature.canvas.lineEndpointHandle
import app.pritanix.feature.canvas.placementTurnHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One pointer input handler shared by several surfaces: [kind] picks the gesture that runs, and the
 * captured states are read according to it.
 */
internal class GalleryTilePointerInput(
    private val kind: Int,
    private val gesture: MutableState<*>,
    private val menu: MutableState<*>,
    private val scope: Any,
    private val haptics: Any,
) : PointerInputEventHandler {

    /**
     * The generic casts of the state slots are unchecked because of erasure, so a wrong element
     * type only shows up when the value is read.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun PointerInputScope.invoke() {
        when (kind) {
            // The gallery tile: tap, swipe and long press.
            0 -> {
                val scope = scope as CoroutineScope
                val haptics = haptics as HapticFeedback
                // awaitEachGesture starts a fresh galleryTileTap after every lift, so each touch
                // is handled from its first down.
                awaitEachGesture {
                    galleryTileTap(
                        pointer = this,
                        gesture = gesture as MutableState<TileGesture>,
                        scope = scope,
                        haptics = haptics,
                        menu = menu as MutableState<Boolean>,
                    )
                }
            }

            // A tap that also reports its press to the interaction source.
            1 -> {
                val scope = scope as CoroutineScope
                // In this branch the haptics slot carries the interaction source and the menu slot
                // carries the tap callback.
                val interactionSource = haptics as MutableInteractionSource
                val pressed = gesture as MutableState<PressInteraction.Press?>
                // The callback is read through State at each tap, so a newer callback is used
                // without restarting the handler.
                val onTap = menu as State<(Offset) -> Unit>
                detectTapGestures(
                    onPress = { offset ->
                        val press = PressInteraction.Press(offset)
                        scope.launch {
                            // A press still recorded from earlier is cancelled first, so the
                            // source never holds two open presses.
                            pressed.value?.let { interactionSource.emit(PressInteraction.Cancel(it)) }
                            interactionSource.emit(press)
                            pressed.value = press
                        }
                        val released = tryAwaitRelease()
                        scope.launch {
                            // Release when the pointer lifted normally, Cancel when
                            // tryAwaitRelease returned false because the gesture was cancelled;
                            // the stored press is then cleared.
                            interactionSource.emit(
                                if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press)
                            )
                            pressed.value = null
                        }
                    },
                    onTap = { onTap.value(it) },
                )
            }

            // The drawing surface's line endpoint handle.
            2 -> {
                // Here scope and haptics carry the dragging and live flags, while gesture and menu
                // pass through untouched as lastPoint and onPoint.
                val dragging = scope as MutableState<Boolean>
                val live = haptics as MutableState<Boolean>
                awaitEachGesture {
                    lineEndpointHandle(
                        lastPoint = gesture,
                        onPoint = menu,
                        dragging = dragging,
                        live = live,
                    )
                }
            }

            // The drawing surface's placement turn handle.
            3 -> {
                // The scope slot is the down callback in this branch.
                val onPoint = scope as () -> Unit
                val live = haptics as MutableState<Boolean>
                awaitEachGesture {
                    placementTurnHandle(
                        down = onPoint,
                        lastPoint = gesture,
                        fromIndicator = menu,
                        live = live,
                    )
                }
            }

            // A drag that follows a point inside the surface and records where it ended.
            else -> {
                // strokes counts drags started, points collects each drag's end position, and
                // point holds the live position while a drag runs.
                val strokes = scope as MutableIntState
                val points = haptics as SnapshotStateList<Offset>
                val active = gesture as MutableState<Boolean>
                val point = menu as MutableState<Offset?>
                // On end the current point is recorded and cleared; on cancel it is cleared
                // without being recorded.
                detectDragGestures(
                    onDragStart = { start ->
                        strokes.intValue += 1
                        active.value = true
                        point.value = Offset(
                            start.x.coerceIn(0f, size.width.toFloat()),
                            start.y.coerceIn(0f, size.height.toFloat()),
                        )
                    },
                    onDragEnd = {
                        point.value?.let { points.add(it) }
                        point.value = null
                    },
                    onDragCancel = { point.value = null },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        point.value = point.value?.let {
                            // Each step adds the delta and clamps to the surface, so a point
                            // pushed outside stays on the edge: width 200, x 190 and a step of 30
                            // give x 200. A null point stays null.
                            Offset(
                                (it.x + dragAmount.x).coerceIn(0f, size.width.toFloat()),
                                (it.y + dragAmount.y).coerceIn(0f, size.height.toFloat()),
                            )
                        }
                    },
                )
            }
        }
    }
}
