/*
 * Redeems a group invitation token with the server and turns the reply into a join result. Nothing
 * is written to the group cache here.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.GroupInvitationTokenRequestDto
import app.pritanix.domain.group.GroupJoinResult

internal class AcceptGroupInvitation(
    private val dependencies: GroupRepositoryImpl,
    private val token: String,
) {
    suspend fun accept(): GroupJoinResult {
        val response = dependencies.api.acceptGroupInvitation(GroupInvitationTokenRequestDto(token))
        // myRole goes through parseGroupRole, so a missing or unrecognised role arrives as MEMBER.
        return GroupJoinResult(
            conversationId = response.conversationId,
            name = response.name,
            alreadyMember = response.alreadyMember,
            memberCount = response.memberCount,
            myRole = parseGroupRole(response.myRole),
        )
    }

}
