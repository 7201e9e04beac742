package app.pritanix.domain.note

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * hold and start always fail with Offline, so there is never a hold to release. The other calls do
 * nothing, and both flows never change.
 */
object NoLiveNotes : LiveNotes {
    override val ended: Flow<String> = emptyFlow()
    override val drawing: StateFlow<Map<String, Set<String>>> = MutableStateFlow(emptyMap())
    override suspend fun hold(conversationId: String) =
        AppResult.Failure(DomainError.Offline)

    override suspend fun start(noteId: String, conversationId: String, backgroundColor: Int?) =
        AppResult.Failure(DomainError.Offline)

    override fun end(noteId: String, conversationId: String) {}
    override fun release(conversationId: String, endLive: Boolean, immediately: Boolean) {}
    override fun started(note: LiveNote) {}
}
