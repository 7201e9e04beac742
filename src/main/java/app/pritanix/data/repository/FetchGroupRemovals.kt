/*
 * Lists the users removed from a group as the server reports them, copying each entry unchanged
 * and in order.
 */
package app.pritanix.data.repository

import app.pritanix.domain.group.GroupRemoval

internal class FetchGroupRemovals(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
) {
    suspend fun fetch(): List<GroupRemoval> =
        dependencies.api.groupRemovals(conversationId).removals.map {
            // Nothing is cached, so each call is a fresh server request.
            GroupRemoval(
                userId = it.userId,
                displayName = it.displayName,
                removedAt = it.removedAt,
                rejoinAllowed = it.rejoinAllowed,
            )
        }

}
