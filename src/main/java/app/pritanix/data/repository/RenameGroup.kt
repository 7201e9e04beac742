/*
 * Renames a group on the server, sending only the name in the update, and converts the returned
 * group to a GroupDetail.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.UpdateGroupRequestDto

internal class RenameGroup(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
    private val name: String,
) {
    suspend fun rename() = dependencies.api.renameGroup(
        conversationId,
        UpdateGroupRequestDto(name = name),
    ).toDomain()

}
