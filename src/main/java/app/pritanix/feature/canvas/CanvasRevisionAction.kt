/*
 * Turns one pending revision into a click action on the canvas view model, with the suspending
 * work launched in the view model's scope: classId 0 restores the revision and any other value
 * discards it.
 */
package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import app.pritanix.domain.outbox.PendingRevision
import kotlinx.coroutines.launch

internal class CanvasRevisionAction(
    private val model: CanvasViewModel,
    private val revision: PendingRevision,
    private val classId: Byte,
) : () -> Unit {
    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                val id = revision.pendingId
                model.viewModelScope.launch {
                    model.restoreRevision(id)
                }
            }
            else -> {
                val id = revision.pendingId
                // The id is added to discardedPendingIds synchronously, before the coroutine is
                // launched, so the mark is already in place while discardRevision has not yet run.
                model.discardedPendingIds.add(id)
                model.viewModelScope.launch {
                    model.discardRevision(id)
                }
            }
        }
    }
}
