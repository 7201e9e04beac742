package app.pritanix.data.repository

import app.pritanix.data.local.dao.RevisionCompatibilityDao
import app.pritanix.data.local.entity.RevisionCompatibilityEntity
import app.pritanix.data.remote.ControlPlaneApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Revision-floor source with a 24-hour lifetime: the locally cached floor is returned while it is fresh; a missing or
 * stale entry yields `null`.
 */
@Singleton
class RevisionCompatibilityRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    private val dao: RevisionCompatibilityDao,
    @Named("io") private val io: CoroutineDispatcher,
) : RevisionCompatibilityRepository {

    override suspend fun usableFloor(conversationId: String, now: Long): Int? {
        val cached = withContext(io) { dao.find(conversationId) }
        // Fresh means 0 <= now - fetchedAt <= TTL_MILLIS. For example, fetchedAt = 1_000 stays
        // valid through now = 86_401_000. A fetchedAt later than now counts as stale.
        if (cached != null && now >= cached.fetchedAt && now - cached.fetchedAt <= TTL_MILLIS) {
            return cached.minimumRevisionFormatVersion
        }
        return null
    }

    /** Reads [conversationId]'s floor from the backend and keeps it, fetched [now]. */
    suspend fun refresh(conversationId: String, now: Long) {
        val floor = api.revisionCompatibility(conversationId)
        withContext(io) { dao.upsert(RevisionCompatibilityEntity(floor.conversationId, floor.minimumRevisionFormatVersion, now)) }
    }

    private companion object {
        /**
         * 86_400_000 ms.
         */
        const val TTL_MILLIS = 24L * 60L * 60L * 1_000L
    }
}
