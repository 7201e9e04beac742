/*
 * Resets the shared state and then opens the media picker with a default visual-media request.
 * classId 0 sets the state to null, and every other classId sets it to false, so branches 1 and
 * else behave the same. The state is already reset when the picker opens.
 */
package app.pritanix.feature.canvas

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.camera.camera2.pipe.core.PickVisualMediaRequest
import androidx.compose.runtime.MutableState

class CanvasScreenLambda5(
    private val mediaPicker: ManagedActivityResultLauncher<Any?, *>,
    private val state: MutableState<Any?>,
    // Selects which of the merged lambda bodies this instance runs.
    private val classId: Byte,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId.toInt()) {
            0 -> {
                state.value = null
                mediaPicker.launch(PickVisualMediaRequest())
            }
            1 -> {
                state.value = false
                mediaPicker.launch(PickVisualMediaRequest())
            }
            else -> {
                state.value = false
                mediaPicker.launch(PickVisualMediaRequest())
            }
        }
        return Unit
    }
}
