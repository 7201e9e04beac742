package app.pritanix.data.repository

import app.pritanix.data.local.dao.ConversationCacheDao
import app.pritanix.data.local.dao.DrawingDraftDao
import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.dao.PendingRevisionDao
import app.pritanix.data.local.dao.RelationshipCacheDao
import app.pritanix.data.media.MediaCache
import app.pritanix.data.preferences.MutedConversationsStore
import app.pritanix.data.preferences.mutedStore
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.widget.WidgetRefreshScheduler
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Drops the per-conversation *local* cache — cached notes and their drawing
 * drafts, pending revisions, draft previews, cached previews, comments, cached
 * relationship and cached conversation rows, mute setting and widget refresh
 * work, plus the peer-keyed drafts. Runs under [NonCancellable] so the
 * teardown is not abandoned halfway.
 *
 * Best-effort: a failing step never halts the teardown (only cancellation
 * propagates).
 */
@Singleton
class LocalConversationRemoval @Inject constructor(
    private val conversations: ConversationCacheDao,
    private val notes: NoteCacheDao,
    private val relationships: RelationshipCacheDao,
    private val drafts: DrawingDraftDao,
    private val pending: PendingRevisionDao,
    private val previews: DraftPreviewRepositoryImpl,
    private val muted: MutedConversationsStore,
    private val widgets: WidgetRefreshScheduler,
    @Named("io") private val io: CoroutineDispatcher,
    private val comments: NoteCommentDao,
) {
    /**
     * The NonCancellable context means a caller that is cancelled mid-way still waits until every
     * step below has run, so no conversation is left half-removed.
     */
    suspend fun forget(conversationId: String?, peerUserId: String?) = withContext(io + NonCancellable) {
        // Peer-keyed rows are dropped even when no conversation id is given.
        peerUserId?.let {
            bestEffort { relationships.deleteForPeer(it) }
            // The "peer:" prefix keeps peer drafts apart from note-id keys and "draft:"
            // conversation keys in the same tables.
            bestEffort { drafts.delete("peer:$it") }
            bestEffort { previews.clearDraft("peer:$it") }
        }
        // Without a conversation id, only the peer-keyed rows above are dropped.
        if (conversationId == null) return@withContext
        // Untrack the conversation's widget refresh work.
        bestEffort { widgets.forget(conversationId) }
        // Comments are keyed by note id, so collect the conversation's note ids
        // before the note rows go, then drop the comments, their summaries and
        // their read markers in chunks of 500.
        val roomNoteIds = runCatching { notes.notes(conversationId).map { it.noteId } }.getOrDefault(emptyList())
        // Each chunk passes at most 500 note ids per delete, so 1,200 notes give three rounds of
        // 500, 500 and 200. An empty list, including when reading the ids failed, runs no call. A
        // failure in one chunk skips the chunks after it.
        bestEffort {
            roomNoteIds.chunked(500).forEach {
                comments.deleteForNotes(it)
                comments.deleteSummariesForNotes(it)
                comments.deleteReadForNotes(it)
            }
        }
        // Drop each note's drawing draft, pending revision and preview draft,
        // then its cached preview.
        roomNoteIds.forEach { id ->
            bestEffort { drafts.delete(id) }
            bestEffort { pending.deleteForNote(id) }
            bestEffort { previews.clearDraft(id) }
            bestEffort {
                try {
                    previews.cache.evict(MediaCache.notePreviewKey(id))
                    previews.changed.tryEmit(Unit)
                    AppResult.Success(Unit)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    AppResult.Failure(DomainError.Storage)
                }
            }
        }
        // The conversation-level draft and its preview.
        bestEffort { drafts.delete("draft:$conversationId") }
        bestEffort { previews.clearDraft("draft:$conversationId") }
        // Note rows are deleted only after their ids were read and the rows keyed by them were
        // cleared.
        bestEffort { notes.deleteConversation(conversationId) }
        bestEffort { conversations.delete(conversationId) }
        bestEffort {
            // The mute setting is a boolean preference keyed by the raw conversation id.
            muted.context.mutedStore.edit { it.remove(booleanPreferencesKey(conversationId)) }
        }
    }

    // Runs one teardown step; cancellation propagates, any other failure is ignored.
    private inline fun bestEffort(block: () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
        }
    }
}
