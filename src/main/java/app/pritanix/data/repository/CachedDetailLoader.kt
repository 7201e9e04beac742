/*
 * Reads one group's detail from the local cache without any network call and wraps the outcome in
 * AppResult.
 */
package app.pritanix.data.repository

import app.pritanix.data.local.entity.CachedGroupDetailEntity
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.group.GroupDetail

internal class CachedDetailLoader(
    private val dependencies: GroupRepositoryImpl,
    private val conversationId: String,
) {
    suspend fun load(): AppResult<GroupDetail?> {
        return try {
            val entity = dependencies.groupCache.detail(conversationId)
            // Rows whose accessible flag is false are treated like missing ones, and both give
            // Success(null). GroupRepositoryImpl.cachedDetail differs here because it ignores the
            // flag.
            AppResult.Success(
                entity
                    ?.takeIf(CachedGroupDetailEntity::accessible)
                    ?.let {
                        // The free-size notice is always null because the cached row holds no
                        // notice data.
                        GroupDetail(
                            it.conversationId,
                            it.name,
                            it.ownerUserId,
                            it.membershipVersion,
                            it.memberCount,
                            parseGroupRole(it.myRole),
                            null,
                        )
                    },
            )
        } catch (error: Throwable) {
            // Any throwable from the DAO read is turned into a domain error rather than thrown.
            AppResult.Failure(error.toDomainError())
        }
    }

}
