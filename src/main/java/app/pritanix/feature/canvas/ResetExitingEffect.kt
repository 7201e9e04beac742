package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

/** Once an error arrives, clears the exiting flag so the screen stays interactive. */
@Suppress("ktlint")
@Composable
private fun ResetExitingEffect(error: String?, exiting: MutableState<Boolean>) {
    // The effect is keyed on error, so it reruns only when the error changes. The same error twice
    // resets nothing again.
    return LaunchedEffect(error) {
        if (error != null) {
            if (exiting.value) {
                exiting.value = false
            }
        }
    }
}
