/*
 * Handles a tap on the camera-permission prompt. Depending on state, it either sends the user to
 * this app's system details screen or asks for the camera permission again through the given
 * launcher.
 */
package app.pritanix.feature.canvas

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** Opens the app's details settings if the state is set, otherwise requests the camera permission. */
class CameraCaptureLambda20(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<String?, Boolean?>,
    private val state: MutableState<Boolean>,
    private val classId: Byte
) : () -> Unit {
    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                // When state is true, the request is not repeated; the settings screen is opened
                // with a package URI built from the context's own package name.
                if (this.state.value) {
                    context.startActivity(
                        Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.fromParts("package", context.getPackageName(), null)
                        ).addFlags(268435456)
                    )
                } else {
                    // When state is false, the grant result goes to the callback registered with
                    // launcher, not to this class.
                    launcher.launch("android.permission.CAMERA")
                }
            }
            else -> {
                if (this.state.value) {
                    context.startActivity(
                        Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.fromParts("package", context.getPackageName(), null)
                        ).addFlags(268435456)
                    )
                } else {
                    launcher.launch("android.permission.CAMERA")
                }
            }
        }
    }
}
