/*
 * Fetches invitations and relationships from the control-plane API, maps them to domain types and
 * mirrors each list into a local cache with a per-list sync timestamp. Network calls run on the io
 * dispatcher through appResultOf, which hands callers an AppResult. Cache writes come after a
 * successful fetch and sit in runCatching, so they cannot change the result. Removal first turns a
 * relationship id into a peer, then ends the relationship on the server and drops the local
 * conversation.
 */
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
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.invitation.AcceptedInvitation
import app.pritanix.domain.invitation.InvitationPreview
import app.pritanix.domain.invitation.InvitationSummary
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
     * Reads the cache without touching the network. first() takes a single emission of the
     * observed rows, so the result is a snapshot and not a stream. Exceptions are not wrapped
     * here.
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
                // replace swaps the cached set for this list. The type is stored by enum name, and
                // cachedRelationships reads it back with toRelationshipType.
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
                // Runs only if replace did not throw, so it stamps the relationships list's sync
                // time.
                syncState.upsert(SyncStateEntity("relationships", System.currentTimeMillis()))
            }
        }
    }

    /** The invitations screen's lists, fetched together. */
    data class Overview(val invitations: List<InvitationSummary>, val relationships: List<Relationship>)

    suspend fun fetchPreview(token: String): AppResult<InvitationPreview> = appResultOf(io) { resolveInvitation(token) }

    suspend fun accept(token: String): AppResult<AcceptedInvitation> = appResultOf(io) { acceptInvitation(token) }

    /** Invitations then relationships; either failing fails the whole refresh. Both caches are refreshed on the way. */
    suspend fun refresh(): AppResult<Overview> {
        // Invitations are fetched first, and on failure the relationships request is never made.
        val invitations = appResultOf(io) { invitations() }
        if (invitations !is AppResult.Success) return invitations as AppResult.Failure
        // This step runs only after invitations succeeded, so the invitation cache may already be
        // refreshed when it fails.
        return when (val relationships = relationships()) {
            is AppResult.Success -> AppResult.Success(Overview(invitations.value, relationships.value))
            is AppResult.Failure -> relationships
        }
    }

    /** The cached row is marked revoked at once; a cache failure never fails the revoke. */
    suspend fun revoke(invitationId: String): AppResult<Unit> = appResultOf(io) {
        // If this call throws, the cached row is not marked and the failure is returned.
        api.revokeInvitation(invitationId)
        runCatching { invitationCache.markRevoked(invitationId, System.currentTimeMillis()) }
        Unit
    }

    /** Ends the relationship with [peerUserId]; the direct conversation the server removes with it goes locally too. */
    suspend fun removeFriend(peerUserId: String): AppResult<Unit> = appResultOf(io) {
        val removed = api.removeRelationship(peerUserId)
        // Uses the conversation id from the server's reply, so the local side drops the same
        // conversation.
        removal.forget(removed.conversationId, peerUserId)
        Unit
    }

    /** The server addresses relationships by peer, so the peer is looked up (cache first) from [relationshipId]. */
    suspend fun remove(relationshipId: String): AppResult<Unit> {
        // Example: if a relationshipId is absent from the cache, relationships() runs, which also
        // refreshes the cache. A fetch failure is returned as is. An id that is missing there too
        // yields a 404 NOT_FOUND service error without any removal call. A failed cache read
        // counts as an empty cache.
        val peer = runCatching { cachedRelationships() }.getOrDefault(emptyList()).firstOrNull { it.relationshipId == relationshipId }?.peerUserId
            ?: when (val fresh = relationships()) {
                is AppResult.Success -> fresh.value.firstOrNull { it.relationshipId == relationshipId }?.peerUserId
                is AppResult.Failure -> return fresh
            }
            ?: return AppResult.Failure(DomainError.Service(404, "NOT_FOUND"))
        return removeFriend(peer)
    }
}
