/*
 * Asks the server to revoke one invitation link of a group; no cache is updated.
 */
package app.pritanix.data.repository

internal class RevokeGroupLink(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
    private val invitationId: String,
) {
    suspend fun revoke() {
        dependencies.api.revokeGroupLink(conversationId, invitationId)
    }

}
