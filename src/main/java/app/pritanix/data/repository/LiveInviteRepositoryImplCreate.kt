/*
 * Creates a live invite for a conversation by posting this device's offer and candidates on the io
 * dispatcher, optionally tied to a note and a target device, and copies the server's reply into a
 * LiveInvite.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.CreateLiveInviteRequestDto
import app.pritanix.domain.live.LiveInvite

import kotlinx.coroutines.withContext

internal suspend fun LiveInviteRepositoryImpl.create(
    conversationId: String,
    noteId: String?,
    offer: String,
    candidates: List<String>,
    toDeviceId: String?,
): LiveInvite = withContext(io) {
    val response = api.createLiveInvite(
        id = conversationId,
        request = CreateLiveInviteRequestDto(
            noteId = noteId,
            toDeviceId = toDeviceId,
            offer = offer,
            candidates = candidates,
        ),
    )
    // The server's expiresAt is copied into expiresAtMillis as is, with no unit conversion here.
    LiveInvite(
        inviteId = response.inviteId,
        roomId = response.roomId,
        negotiationId = response.negotiationId,
        expiresAtMillis = response.expiresAt,
        toUserId = response.toUserId,
        toDeviceId = response.toDeviceId,
        toIdentityPublicKey = response.toIdentityPublicKey,
    )
}
