package app.pritanix.data.repository

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.ChangeRelationshipTypeRequestDto
import app.pritanix.data.remote.dto.CreatePartnerRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.partner.PartnerPartnership
import app.pritanix.domain.partner.PartnerProposals
import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Couple partnership through the partner request lifecycle: `propose`, `accept`, `decline` and `cancel` hit the matching
 * control-plane endpoints. Network only; nothing is cached locally.
 */
@Singleton
class PartnerRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    @Named("io") private val io: CoroutineDispatcher,
) : PartnerRepository {

    override suspend fun propose(email: String): AppResult<PartnerPartnership> = appResultOf(io) {
        api.proposePartner(CreatePartnerRequestDto(email)).toDomain()
    }

    override suspend fun accept(requestId: String): AppResult<PartnerPartnership> = appResultOf(io) {
        api.acceptPartnerRequest(requestId).toDomain()
    }

    override suspend fun decline(requestId: String): AppResult<Unit> = appResultOf(io) { api.declinePartnerRequest(requestId) }
    override suspend fun cancel(requestId: String): AppResult<Unit> = appResultOf(io) { api.cancelPartnerRequest(requestId) }

    suspend fun fetchProposals(): AppResult<PartnerProposals> = appResultOf(io) {
        val list = api.partnerRequests()
        PartnerProposals(ArrayList(list.incoming.map { it.toDomain() }), ArrayList(list.outgoing.map { it.toDomain() }))
    }

    /** Ends the partnership; the pair stay friends. */
    suspend fun breakUp(peerUserId: String): AppResult<Unit> = appResultOf(io) {
        // The relationship is downgraded by sending the type FRIEND for this peer. The server's
        // reply is not read.
        api.changeRelationshipType(peerUserId, ChangeRelationshipTypeRequestDto("FRIEND"))
        // Makes the block yield Unit whatever changeRelationshipType returns, which matches the
        // AppResult<Unit> type.
        Unit
    }

    /** The partners screen's name for [breakUp]. */
    suspend fun end(peerUserId: String): AppResult<Unit> = breakUp(peerUserId)
}
