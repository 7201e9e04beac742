package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ShapeStretchPointerHandler(
    private val onGestureEnd: () -> Unit,
    private val at: MutableState<Any?>,
    private val angle: MutableState<Any?>,
    private val width: MutableState<Any?>,
    private val isLine: MutableState<Any?>,
    private val height: MutableState<Any?>,
    private val stretch: MutableState<Any?>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture reruns this block for every new press, so each gesture gets its own
        // Stretch pass over the same shared states.
        awaitEachGesture {
            Stretch(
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
