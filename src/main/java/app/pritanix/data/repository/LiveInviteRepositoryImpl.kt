package app.pritanix.data.repository

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.AcceptLiveInviteRequestDto
import app.pritanix.data.remote.dto.CancelLiveInviteRequestDto
import app.pritanix.data.remote.dto.PostLiveInviteCandidatesRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.LiveInviteBootstrap
import app.pritanix.domain.live.LiveInviteCandidates
import app.pritanix.domain.live.LiveInviteStatus

import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Maps control-plane live-invite calls on [ControlPlaneApi] between DTOs and
 * domain models.
 */
@Singleton
class LiveInviteRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    /** The dispatcher network I/O runs on. */
    @Named("io") val io: CoroutineDispatcher,
) {
    /** Turns an invite down: the backend cancels it and tells its sender. */
    suspend fun declineLiveInvite(inviteId: String): AppResult<Unit> = appResultOf(io) {
        api.cancelLiveInvite(inviteId, CancelLiveInviteRequestDto())
        Unit
    }

    /** What the guest needs to answer an invite: the inviter, its offer and candidates. */
    suspend fun fetchBootstrap(inviteId: String): AppResult<LiveInviteBootstrap> = appResultOf(io) {
        val dto = api.liveInviteBootstrap(inviteId)
        LiveInviteBootstrap(
            dto.inviteId, dto.roomId, dto.conversationId, dto.noteId, dto.negotiationId, dto.fromUserId,
            dto.fromDeviceId, dto.fromIdentityPublicKey, dto.sessionId, dto.offer, dto.candidates, dto.expiresAt,
        )
    }

    /** Accepts the invite with this device's answer; true once the server took it. */
    suspend fun answer(inviteId: String, negotiationId: String, sdp: String): Boolean =
        appResultOf(io) { api.acceptLiveInvite(inviteId, AcceptLiveInviteRequestDto(negotiationId, sdp)) } is AppResult.Success

    /** Posts a batch of this device's candidates for the invite's negotiation. */
    suspend fun sendCandidates(inviteId: String, negotiationId: String, candidates: List<String>): AppResult<Unit> =
        appResultOf(io) { api.postLiveInviteCandidates(inviteId, PostLiveInviteCandidatesRequestDto(negotiationId, candidates)); Unit }

    /** The other side's candidates for the invite after index [after]. */
    suspend fun candidates(inviteId: String, after: Int): AppResult<LiveInviteCandidates> = appResultOf(io) {
        val dto = api.liveInviteCandidates(inviteId, after)
        LiveInviteCandidates(dto.inviteId, dto.negotiationId, dto.fromDeviceId, dto.firstIndex, dto.candidates, dto.nextAfter,
            LiveInviteStatus.from(dto.status) ?: error("unknown invite status: ${dto.status}"))
    }
}
