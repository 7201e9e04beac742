/*
 * Asks the server to remove one user from a group; cached members are not updated.
 */
package app.pritanix.data.repository

internal class RemoveGroupMember(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
    private val targetUserId: String,
) {
    suspend fun remove() {
        dependencies.api.removeGroupMember(conversationId, targetUserId)
    }

}
