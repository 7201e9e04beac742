/*
 * Tells the server that a removed user may rejoin the group; no local state changes.
 */
package app.pritanix.data.repository

internal class AllowGroupRejoin(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
    private val targetUserId: String,
) {
    suspend fun allow() {
        dependencies.api.allowGroupRejoin(conversationId, targetUserId)
    }

}
