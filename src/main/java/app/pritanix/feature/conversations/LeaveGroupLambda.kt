package app.pritanix.feature.conversations

import app.pritanix.domain.error.AppResult

/** Leaves the group [conversationId] through the group repository. */
internal class LeaveGroupLambda(
    private val model: HomeViewModel,
    private val conversationId: String,
) : suspend () -> AppResult<*> {
    /**
     * Returns the repository result unchanged, so the caller handles any failure.
     */
    override suspend fun invoke(): AppResult<*> = model.groupRepository.leave(conversationId)
}
