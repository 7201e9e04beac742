package app.pritanix.data.repository

import app.pritanix.domain.outbox.PendingRevision
import kotlinx.coroutines.flow.Flow

/** The revisions queued for sending. */
interface OutboxRepository {
    /** Every queued revision, oldest first, emitted again on each change. */
    fun pending(): Flow<List<PendingRevision>>
}
