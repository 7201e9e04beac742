/*
 * Looks up what a group invitation token points to without joining and produces a preview. Nothing
 * is cached.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.GroupInvitationTokenRequestDto
import app.pritanix.domain.group.GroupInvitationPreview

internal class ResolveGroupInvitation(
    private val dependencies: GroupRepositoryImpl,
    private val token: String,
) {
    suspend fun resolve(): GroupInvitationPreview {
        val response = dependencies.api.resolveGroupInvitation(
            GroupInvitationTokenRequestDto(token),
        )
        // freeSizeFull needs full to be true and capacity to be at most 3. Full with capacity 3
        // gives true, while full with capacity 10, or not full at any capacity, gives false.
        return GroupInvitationPreview(
            invitationId = response.invitationId,
            conversationId = response.conversationId,
            name = response.name,
            ownerUserId = response.ownerUserId,
            memberCount = response.memberCount,
            expiresAt = response.expiresAt,
            alreadyMember = response.alreadyMember,
            removed = response.removed,
            full = response.full,
            freeSizeFull = response.full && response.capacity <= 3,
            avatarMediaId = response.avatarMediaId,
        )
    }

}
