/*
 * Handles pointer input for stretching a shape. For each gesture it passes trackStretch the State
 * holders for the shape's position, angle, width, height and line flag, along with the stretch
 * callback and the end-of-gesture action.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ShapeStretchPointerHandler(
    private val onGestureEnd: () -> Unit,
    private val at: State<Offset>,
    private val angle: State<Float>,
    private val width: State<Float>,
    private val isLine: State<Boolean>,
    private val height: State<Float>,
    private val stretch: State<(Float, Float) -> Unit>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture runs the block again after each gesture ends, so gestures are tracked
        // one at a time.
        awaitEachGesture {
            trackStretch(
                onGestureEnd,
                at,
                angle,
                width,
                isLine,
                height,
                stretch
            )
        }
    }
}
