package app.pritanix.data.repository

import app.pritanix.data.remote.dto.UpdateGroupRequestDto

internal class RenameGroupAlt(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
    private val avatarMediaId: String,
) {
    /**
     * Uses the same endpoint as RenameGroup but sets only avatarMediaId.
     */
    suspend fun rename() = dependencies.api.renameGroup(
        conversationId,
        UpdateGroupRequestDto(avatarMediaId = avatarMediaId),
    ).toDomain()

}
