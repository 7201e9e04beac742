package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import app.pritanix.staging.R

/**
 * Once an error arrives, marks the review step as failed so the user can retry; other steps are
 * written back unchanged.
 */
@Suppress("ktlint")
@Composable
internal fun ReviewFailedEffect(error: String?, stepState: MutableState<CameraStep>) {
    // The effect is keyed on error, so repeating the same error does not rerun it.
    return LaunchedEffect(error) {
        if (error != null) {
            var step = stepState.value
            if (step is CameraStep.Review) {
                // The reviewed path is kept, and only the failure message is set.
                step = CameraStep.Review(step.path, R.string.camera_use_failed)
            }
            stepState.value = step
        }
    }
}
