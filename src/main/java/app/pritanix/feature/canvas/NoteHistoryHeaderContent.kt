/*
 * Wraps a fixed set of header values in a composable that can be invoked with no arguments.
 * Calling it passes the title, subtitle, older, newer and close callbacks, and progress to
 * HistoryHeader in that order.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable

internal class NoteHistoryHeaderContent(
    private val title: String,
    private val subtitle: String,
    private val onOlder: () -> Unit,
    private val onNewer: () -> Unit,
    private val onClose: () -> Unit,
    private val progress: Float?,
) {
    @Composable
    operator fun invoke() {
        HistoryHeader(
            title,
            subtitle,
            onOlder,
            onNewer,
            onClose,
            progress,
        )
    }
}
