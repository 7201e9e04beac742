/*
 * Live notes are switched off here: hold and start always fail with Offline, ended never emits,
 * drawing stays an empty map, and the other calls do nothing.
 */
package app.pritanix.domain.note

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

object NoLiveNotes : LiveNotes {
    override val ended: Flow<String> = emptyFlow()
    override val drawing: StateFlow<Map<String, List<LiveNote>>> = MutableStateFlow(emptyMap())
    /**
     * A hold never succeeds, so callers never owe a matching release for it.
     */
    override suspend fun hold(noteId: String) =
        AppResult.Failure(DomainError.Offline)

    override suspend fun start(conversationId: String, backgroundMediaId: String?, backgroundColor: Int?) =
        AppResult.Failure(DomainError.Offline)

    override fun end(conversationId: String, noteId: String) {}
    override fun release(noteId: String, posting: Boolean, discarded: Boolean) {}
    override fun started(note: LiveNote) {}
}
