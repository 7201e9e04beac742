/*
 * Most branches close one boolean state and record a choice in the other. Kind 1 instead moves the
 * camera step from viewfinder to capturing, and the default branch toggles the torch. Casts are
 * unchecked, so the arguments must match the kind.
 */
package app.pritanix.settings

import androidx.camera.core.Camera
import androidx.compose.runtime.MutableState
import app.pritanix.feature.canvas.CameraStep
import app.pritanix.feature.conversations.MemberConfirmation

// Click handlers that update a pair of Compose states; [kind] selects which one runs.
class AppInfoLambda3(val arg0: MutableState<*>, val arg2: MutableState<*>, val kind: Byte) : () -> Any? {
    override fun invoke(): Any {
        when (kind.toInt()) {
            0 -> {
                val pickImage = arg0 as MutableState<Boolean>
                val confirming = arg2 as MutableState<Any?>
                pickImage.value = false
                confirming.value = true
            }
            1 -> {
                val selectTarget = arg0 as MutableState<Boolean>
                val candidates = arg2 as MutableState<Any?>
                // The cast requires a non-null CameraStep and is evaluated only when selectTarget
                // is true. Any other step is left as it is.
                if (selectTarget.value && candidates.value as CameraStep is CameraStep.Viewfinder) {
                    val current = candidates.value
                    candidates.value =
                        if (current is CameraStep.Viewfinder) CameraStep.Capturing else current
                }
            }
            2 -> {
                val dragHandle = arg0 as MutableState<Boolean>
                val posterDraft = arg2 as MutableState<Any?>
                dragHandle.value = false
                posterDraft.value = true
            }
            3 -> {
                // Same effect as kind 2.
                val dragHandle = arg0 as MutableState<Boolean>
                val posterDraft = arg2 as MutableState<Any?>
                dragHandle.value = false
                posterDraft.value = true
            }
            4 -> {
                val confirmToggle = arg0 as MutableState<Boolean>
                val confirming = arg2 as MutableState<Any?>
                confirmToggle.value = false
                // Records the leave confirmation instead of a boolean.
                confirming.value = MemberConfirmation.Leave
            }
            5 -> {
                val pickVideo = arg0 as MutableState<Boolean>
                val confirming = arg2 as MutableState<Any?>
                pickVideo.value = false
                confirming.value = true
            }
            else -> {
                val torch = arg0 as MutableState<Boolean>
                val cameraState = arg2 as MutableState<Any?>
                val camera = cameraState.value as Camera?
                torch.value = !torch.value
                camera?.cameraControl?.enableTorch(torch.value)
            }
        }
        return Unit
    }
}
