/*
 * Deletes one group's cached detail, capturing any throwable from the DAO in a failed Result
 * instead of throwing.
 */
package app.pritanix.data.repository

internal class CachedDetailClear(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
) {
    suspend fun clear(): Result<Unit> = runCatching { dependencies.groupCache.clearDetail(conversationId) }

}
