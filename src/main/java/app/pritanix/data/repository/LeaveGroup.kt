/*
 * Leaves a group on the server, then clears its cached data and conversation state. A server
 * failure throws before anything local is touched.
 */
package app.pritanix.data.repository

internal class LeaveGroup(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
) {
    suspend fun leave() {
        dependencies.api.leaveGroup(conversationId)
        // Cleanup stops at the first failing step, leaving later steps undone, and the error is
        // swallowed.
        runCatching {
            dependencies.groupCache.clearMembers(conversationId)
            dependencies.groupCache.clearGroup(conversationId)
            dependencies.removal.forget(conversationId, null)
        }
    }

}
