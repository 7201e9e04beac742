/*
 * Lists a group's invitation links from the server, mapping each one field for field in server
 * order. The results are not cached.
 */
package app.pritanix.data.repository

import app.pritanix.domain.group.GroupInvitationSummary

internal class FetchGroupInvitations(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
) {
    suspend fun fetch(): List<GroupInvitationSummary> =
        dependencies.api.groupLinks(conversationId).invitations.map {
            // active is copied from the server rather than derived from expiresAt or revokedAt.
            GroupInvitationSummary(
                invitationId = it.invitationId,
                expiresAt = it.expiresAt,
                revokedAt = it.revokedAt,
                acceptanceCount = it.acceptanceCount,
                active = it.active,
                url = it.url,
            )
        }

}
