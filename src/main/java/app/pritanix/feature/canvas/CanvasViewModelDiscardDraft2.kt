package app.pritanix.feature.canvas

import app.pritanix.data.local.entity.CommentReadStateEntity
import app.pritanix.data.remote.dto.CreateFriendRequestDto
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.ConversationRepositoryImpl
import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.parseGroupRole
import app.pritanix.data.repository.toDomainError
import app.pritanix.domain.conversation.EnsuredDirect
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.group.GroupMember
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock

class CanvasViewModelDiscardDraft2 {

    suspend fun clearDraft(model: CanvasViewModel, draftId: String) {
        // Holding draftWrites keeps the clear from interleaving with any other code that takes the
        // same lock.
        model.draftWrites.withLock { model.draftRepository.clear(draftId) }
    }

    suspend fun markCommentsRead(impl: CommentRepositoryImpl, conversationId: String): Result<Unit> =
        runCatching {
            // A missing summary falls back to 0L, so a conversation with no comments is marked
            // read at the current time.
            val latest = impl.dao.latestSummary(conversationId)?.latestCreatedAt ?: 0L
            // Never be before the newest comment, no matter the clock.
            impl.dao.upsertRead(
                CommentReadStateEntity(
                    conversationId,
                    maxOf(System.currentTimeMillis(), latest),
                ),
            )
        }

    suspend fun ensureDirect(impl: ConversationRepositoryImpl, friendId: String): AppResult<EnsuredDirect> {
        val result = runCatching {
            val dto = impl.api.ensureDirectConversation(CreateFriendRequestDto(friendId))
            impl.cacheConversationIfAbsent(dto.conversationId, friendId)
            EnsuredDirect(dto.conversationId, dto.created)
        }
        // Cancellation is rethrown so coroutine cancellation is not reported as a Failure, and
        // getOrThrow runs only when no exception was captured.
        return result.exceptionOrNull()?.let { throwable ->
            if (throwable is CancellationException) throw throwable
            AppResult.Failure(throwable.toDomainError())
        } ?: AppResult.Success(result.getOrThrow())
    }

    suspend fun loadGroupMembers(impl: GroupRepositoryImpl, groupId: String): AppResult<List<GroupMember>> = runCatching {
        val detail = impl.groupCache.detail(groupId)
        // A group missing from the cache or not accessible yields Success with an empty list
        // rather than a failure.
        if (detail == null || !detail.accessible) {
            emptyList()
        } else {
            impl.groupCache.members(groupId).map { member ->
                GroupMember(
                    userId = member.userId,
                    displayName = member.displayName,
                    role = member.role.parseGroupRole(),
                    joinedAt = member.joinedAt,
                )
            }
        }
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { AppResult.Failure(it.toDomainError()) },
    )

    suspend fun refreshRevisionEntries(
        model: NoteHistoryViewModel,
        entries: ArrayList<Int>,
    ) {
        for (index in entries) {
            // Indices outside the current entries list are skipped, and both null checks below use
            // this snapshot taken before any update in the loop.
            val entry = model._uiState.value.entries.getOrNull(index) ?: continue
            val revisionId = entry.revision.revisionId
            if (entry.compositePath == null) {
                val path = (model.notes as NoteRepositoryImpl).composite(model.noteId, revisionId)
                // A failed lookup or a null path leaves compositePath null, so a later call tries
                // again.
                if (path is AppResult.Success && path.value != null) {
                    model.updateEntry(revisionId) { current -> current.copy(compositePath = path.value) }
                }
            }
            if (entry.participants == null) {
                val participants = model.participantsOf(entry.revision)
                model.updateEntry(revisionId) { current -> current.copy(participants = participants) }
            }
        }
    }
}
