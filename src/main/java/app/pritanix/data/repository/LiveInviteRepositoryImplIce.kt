/*
 * Extension functions on LiveInviteRepositoryImpl that each switch to its io dispatcher, make one
 * ControlPlaneApi live-invite call and map the reply into a domain type: the ICE configuration,
 * the recipient's buffered answer, or the status after cancelling. API errors and unknown statuses
 * are thrown here, not wrapped in AppResult.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.CancelLiveInviteRequestDto
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.IceServer
import app.pritanix.domain.live.LiveInviteAnswer
import app.pritanix.domain.live.LiveInviteStatus

import kotlinx.coroutines.withContext

/** Fetch the ICE servers (and their expiry) for an invite. */
internal suspend fun LiveInviteRepositoryImpl.ice(
    inviteId: String,
): IceConfiguration = withContext(io) {
    // The mapped servers are copied into a new ArrayList, and expiresAt is passed through
    // unchanged.
    api.liveInviteIce(inviteId).let { dto ->
        IceConfiguration(
            ArrayList(dto.iceServers.map { server ->
                IceServer(
                    urls = server.urls,
                    username = server.username,
                    credential = server.credential,
                )
            }),
            dto.expiresAt,
        )
    }
}

/**
 * Fetch a recipient's buffered invite answer.
 */
internal suspend fun LiveInviteRepositoryImpl.fetchLiveInviteAnswer(inviteId: String): LiveInviteAnswer =
    withContext(io) {
        // An unknown status string makes error() throw IllegalStateException, so no
        // LiveInviteAnswer is ever built with a missing status.
        api.liveInviteAnswer(id = inviteId).let { dto ->
            LiveInviteAnswer(
                inviteId = dto.inviteId,
                negotiationId = dto.negotiationId,
                status = LiveInviteStatus.from(dto.status)
                    ?: error("unknown invite status: ${dto.status}"),
                answer = dto.answer,
                candidates = dto.candidates,
                nextAfter = dto.nextAfter,
                fromUserId = dto.fromUserId,
                fromDeviceId = dto.fromDeviceId,
                fromIdentityPublicKey = dto.fromIdentityPublicKey,
            )
        }
    }

/** Cancel an invite and return the resulting status. */
internal suspend fun LiveInviteRepositoryImpl.cancelLiveInviteStatus(inviteId: String): LiveInviteStatus =
    withContext(io) {
        // Sends the same default CancelLiveInviteRequestDto as declineLiveInvite, but returns the
        // status the server reports instead of discarding the response.
        api.cancelLiveInvite(
            id = inviteId,
            request = CancelLiveInviteRequestDto(),
        ).let { dto ->
            LiveInviteStatus.from(dto.status) ?: error("unknown invite status: ${dto.status}")
        }
    }
