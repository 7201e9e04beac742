/*
 * Handles pointer input on the viewfinder by passing its shared zoom, feedback, camera and mark
 * state to viewfinderGestureLambda, so every transform gesture acts on the same Compose state the
 * screen reads.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ViewfinderPointerHandler(
    private val zoom: MutableState<Float>,
    private val feedback: MutableState<Int?>,
    private val camera: MutableState<CameraController?>,
    private val lastMark: MutableIntState,
    private val marks: List<Int>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Built once each time input handling starts; detectTransformGestures then suspends,
        // calling it for every pan, zoom or rotation change.
        val zoomMark = viewfinderGestureLambda(zoom, feedback, camera, lastMark, marks)
        detectTransformGestures(onGesture = zoomMark)
    }
}
