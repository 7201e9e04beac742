/*
 * Wraps a call to CommentsComposer in a function object that takes a composer and a change mask,
 * so the canvas state, callbacks and modifier captured at construction are handed to
 * CommentsComposer each time the object is invoked.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class CommentsComposerContent(
    private val state: CanvasUiState,
    private val onClose: () -> Unit,
    private val onDraftChange: (String) -> Unit,
    private val onReply: () -> Unit,
    private val onSend: () -> Unit,
    private val modifier: Modifier,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        CommentsComposer(state, onClose, onDraftChange, onReply, onSend, modifier, composer, Updater.updateChangedFlags(1))
    }
}
