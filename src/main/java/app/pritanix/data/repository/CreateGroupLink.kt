/*
 * Creates a shareable join link for a group and copies the server's reply into a GroupLink. The
 * link is not cached.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.CreateGroupInvitationRequestDto
import app.pritanix.domain.group.GroupLink

internal class CreateGroupLink(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
) {
    suspend fun create(): GroupLink {
        // The request body is built from CreateGroupInvitationRequestDto defaults alone, so the
        // client sets no field here.
        val response = dependencies.api.createGroupLink(
            conversationId,
            CreateGroupInvitationRequestDto(),
        )
        return GroupLink(
            invitationId = response.invitationId,
            shortCode = response.shortCode,
            url = response.url,
            expiresAt = response.expiresAt,
        )
    }

}
