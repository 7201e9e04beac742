/*
 * Renders one entry of a lazy comment list: given an index it draws CommentRow for items[index]
 * with the shared state, time and retry callback, skipping the work when the composer allows.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.GapComposer

import app.pritanix.domain.comment.Comment

internal class CommentsThreadItem(
    private val items: List<Comment>,
    private val state: CanvasUiState,
    private val now: Long,
    private val onRetry: () -> Unit
) : Function4<LazyItemScope, Int, GapComposer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: GapComposer, changed: Int) {
        var changed = changed
        // Unset change bits for scope and index are filled from the composer: 0x4 or 0x20 when
        // changed, 0x2 or 0x10 when not.
        if ((changed and 0x6) == 0) changed =
            changed or (if (composer.changed(scope)) 0x4 else 0x2)
        if ((changed and 0x30) == 0) changed =
            changed or (if (composer.changed(index)) 0x20 else 0x10)
        if (!composer.shouldExecute(changed and 0x1, (changed and 0x93) != 0x92)) {
            composer.skipToGroupEnd()
            return
        }
        val c = (items[index])
        composer.startReplaceGroup(325449068)
        CommentRow(c, state, now, onRetry, (composer), 0)
        composer.end(false)
    }
}
