/*
 * Handles push-driven work for one NoteEvent: it syncs the event through the service, with or
 * without an 8-second bound, and drops the event's cached revision.
 */
package app.pritanix.data.push

import app.pritanix.data.repository.NoteRepositoryImpl
import kotlinx.coroutines.withTimeoutOrNull

internal class NibiMessagingServiceOnMessageReceived16(
    private val event: NoteEvent,
    private val service: NibiMessagingService,
) {
    suspend fun syncPush() {
        service.syncForPush(event)
    }

    /**
     * Null means the sync ran past 8000 ms; any exception other than the timeout still propagates.
     */
    suspend fun syncPushWithTimeout(): Unit? =
        withTimeoutOrNull(8000L) { syncPush() }

    /** Forgets the event's revision locally, unless its id is blank. */
    suspend fun forgetRevision() {
        val removedId = event.revisionId
        if (removedId.isNotBlank()) (service.notes as NoteRepositoryImpl).noteCache.deleteRevision(removedId)
    }
}
