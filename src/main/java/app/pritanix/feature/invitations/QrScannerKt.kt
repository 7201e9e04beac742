/*
 * Asks for the camera permission through the given launcher, unless the shared state already says
 * it was granted.
 */
package app.pritanix.feature.invitations

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal fun requestCameraPermission(launcher: ManagedActivityResultLauncher<String, Boolean>, granted: MutableState<Boolean>) {
    if (!granted.value) {
        launcher.launch("android.permission.CAMERA")
    }
}
