/*
 * Hands group ownership to the given user on the server and converts the returned group to a
 * GroupDetail, which GroupRepositoryImpl then caches.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.TransferOwnershipRequestDto

internal class TransferGroupOwnership(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
    private val targetUserId: String,
) {
    suspend fun transfer() = dependencies.api.transferGroupOwnership(
        conversationId,
        TransferOwnershipRequestDto(targetUserId),
    ).toDomain()

}
