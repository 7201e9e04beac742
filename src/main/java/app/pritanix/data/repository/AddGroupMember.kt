/*
 * Asks the server to add one user to a group. The cached roster is left untouched until members is
 * called again.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.AddGroupMemberRequestDto

internal class AddGroupMember(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
    private val targetUserId: String,
) {
    suspend fun add() {
        dependencies.api.addGroupMember(
            conversationId,
            AddGroupMemberRequestDto(targetUserId),
        )
    }

}
