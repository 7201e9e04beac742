/*
 * A composable body lambda that redraws one of two screens when Compose calls it again, passing on
 * the stored modifier and callbacks. The lambda's second argument is never read; only the stored
 * changed flags are passed on.
 */
package app.pritanix.feature.invitations

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import app.pritanix.feature.conversations.DrawPictureScreen

// Recomposes the QR scanner screen (kind 0) or the draw picture screen (other kinds).
class ScreenContent(
    private val onResult: (Any?) -> Any?,
    private val onClose: () -> Any?,
    private val modifier: Modifier,
    private val changed: Int,
    private val kind: Byte
) : (Any?, Any?) -> Any? {

    override fun invoke(composerArgument: Any?, flags: Any?): Any? {
        val composer = composerArgument as GapComposer
        when (kind.toInt()) {
            0 -> {
                // Bit 0 is set on the stored flags before they are updated. Note that the screen
                // takes onClose before onResult, the reverse of the field order.
                QrScannerScreen(Updater.updateChangedFlags(changed or 1), composer, modifier, onClose, onResult)
                return Unit
            }
            else -> {
                // This call uses the same flags and the same argument order as the scanner branch.
                DrawPictureScreen(Updater.updateChangedFlags(changed or 1), composer, modifier, onClose, onResult)
                return Unit
            }
        }
    }
}
