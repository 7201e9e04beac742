package app.pritanix.data.repository

import app.pritanix.data.local.dao.ConversationCacheDao
import app.pritanix.data.local.dao.InvitationCacheDao
import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.RelationshipCacheDao
import app.pritanix.data.local.dao.SyncStateDao
import app.pritanix.data.local.entity.CachedRelationshipEntity
import app.pritanix.data.local.entity.SyncStateEntity
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.invitation.Relationship
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class InvitationRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    val conversations: ConversationCacheDao,
    notes: NoteCacheDao,
    val relationshipCache: RelationshipCacheDao,
    val invitationCache: InvitationCacheDao,
    val syncState: SyncStateDao,
    val removal: LocalConversationRemoval,
    @Named("io") val io: CoroutineDispatcher,
) {
    /**
     * first() takes the cache's current rows once and stops collecting, so this returns a single
     * snapshot rather than following later updates.
     */
    suspend fun cachedRelationships(): List<Relationship> = withContext(io) {
        relationshipCache.observe().map { rows ->
            rows.map { Relationship(it.relationshipId, it.type.toRelationshipType(), it.createdAt, it.peerUserId, it.peerDisplayName, it.peerHasPartner) }
        }.first()
    }

    suspend fun relationships(): AppResult<List<Relationship>> = appResultOf(io) {
        api.listRelationships().relationships.map { dto ->
            Relationship(
                relationshipId = dto.relationshipId,
                type = dto.type.toRelationshipType(),
                createdAt = dto.createdAt,
                peerUserId = dto.peer.userId,
                peerDisplayName = dto.peer.displayName,
                peerHasPartner = dto.peer.hasPartner,
            )
        }.also { relationships ->
            // Refreshing the local cache is best-effort; the fetched list is returned either way.
            runCatching {
                // The entities are built from the already-mapped domain list, so the cached type
                // is the enum name that toRelationshipType produced.
                relationshipCache.replace(
                    relationships.map { relationship ->
                        CachedRelationshipEntity(
                            relationship.relationshipId,
                            relationship.type.name,
                            relationship.createdAt,
                            relationship.peerUserId,
                            relationship.peerDisplayName,
                            relationship.peerHasPartner,
                        )
                    },
                )
                // The sync timestamp is written only after replace returns normally. If replace
                // throws, runCatching skips this line, so a failed refresh is never recorded as a
                // successful sync.
                syncState.upsert(SyncStateEntity("relationships", System.currentTimeMillis()))
            }
        }
    }
}
