/*
 * Runs the camera fan-panel gesture as a pointer handler: awaitEachGesture calls
 * CameraGesture.handle again for every new press, one gesture at a time.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CameraGestureHandler(
    private val gesture: CameraGesture,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture { with(gesture) { handle() } }
    }
}
