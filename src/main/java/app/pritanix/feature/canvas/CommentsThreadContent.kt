/*
 * Wraps a call to CommentsThread in a function object taking a composer and a change mask,
 * replaying the captured canvas state, reply, resolve and dismiss callbacks and modifier on every
 * invocation.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class CommentsThreadContent(
    private val state: CanvasUiState,
    private val onReply: () -> Unit,
    private val onResolve: () -> Unit,
    private val onDismiss: () -> Unit,
    private val modifier: Modifier,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        CommentsThread(state, onReply, onResolve, onDismiss, modifier, composer, Updater.updateChangedFlags(1))
    }
}
