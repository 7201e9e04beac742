package app.pritanix.data.repository

import app.pritanix.data.push.liveInviteUserId
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetContent
import app.pritanix.domain.widget.WidgetContentSource
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Reads the pointed-to conversation + note through the app's own repositories.
 *
 * Which note? The widget-pointed id, else the candidate with the newest of its update time
 * and the time its composite was last rendered.
 */
@Singleton
class WidgetContentSourceImpl @Inject constructor(
    private val conversations: ConversationRepository,
    private val notes: NoteRepository,
    private val invitations: InvitationRepositoryImpl,
    private val identity: IdentityRepository,
    @Named("io") private val io: CoroutineDispatcher,
) : WidgetContentSource {

    /**
     * Reads the cached profile only and yields null on any failure.
     */
    override suspend fun myUserId(): String? =
        ((identity as IdentityRepositoryImpl).cachedProfile() as? AppResult.Success)?.value?.userId

    override suspend fun resolve(
        conversationId: String,
        noteId: String?,
    ): AppResult<WidgetContent> = withContext(io) {
        // 1) The conversation: cached-first, fetched only when the cache has no result.
        val convResult = (conversations as ConversationRepositoryImpl).cachedConversations()
            .takeIf { it is AppResult.Success }
            ?: (conversations as ConversationRepositoryImpl).conversations()
        // A conversation missing from the list yields a 404 failure; a repository failure is
        // returned unchanged.
        val conv = when (convResult) {
            is AppResult.Success -> convResult.value
            is AppResult.Failure -> return@withContext convResult
        }.firstOrNull { it.conversationId == conversationId }
            ?: return@withContext AppResult.Failure(DomainError.Service(404, null))

        // 2) Its notes: cached-first, fetched only when the cache has no result.
        val noteResult = (notes as NoteRepositoryImpl).cachedNotes(conversationId)
            .takeIf { it is AppResult.Success }
            ?: (notes as NoteRepositoryImpl).notes(conversationId)
        val convNotes = when (noteResult) {
            is AppResult.Success -> noteResult.value
            is AppResult.Failure -> return@withContext noteResult
        }

        // Notes someone else took part in: created by another user, or with a revision
        // authored or co-authored by another. Candidates fall back to ALL of this
        // conversation's notes when there are none.
        val me = myUserId()
        // With no cached profile, no note qualifies, so candidates become every note and hasOtherContributions is
        // false.
        val mine = convNotes.filter { note ->
            if (me == null) return@filter false
            // Another creator qualifies the note without reading its history.
            if (note.creatorUserId != me) return@filter true
            val history = ((notes as NoteRepositoryImpl).cachedHistory(note.noteId) as? AppResult.Success)
                ?.value.orEmpty()
            // History is read from cache only, so an uncached note counts as having no other
            // authors. Contributors are looked up only for revisions authored by me.
            history.any { rev ->
                rev.authorUserId != me ||
                    ((notes as NoteRepositoryImpl).contributors(note.noteId, rev.revisionId) as? AppResult.Success)
                        ?.value.orEmpty().any { it != me }
            }
        }
        val candidates = mine.ifEmpty { convNotes }

        // Each note's pending composite file; its modification time marks when it was last
        // rendered. Notes without one are left out.
        val rendered = convNotes.mapNotNull { note ->
            ((notes as NoteRepositoryImpl).pendingComposite(note.noteId) as? AppResult.Success)
                ?.value?.let { note.noteId to it }
        }.toMap()

        // A noteId that is null or not among the candidates falls through to the newest pick. With
        // updatedAt 1000 and a composite modified at 5000, that note ranks as 5000. No candidates
        // at all leaves note null.
        val note = candidates.find { it.noteId == noteId }
            // The autonomous pick: NEWEST = max(updatedAt, rendered marker).
            ?: candidates.maxByOrNull { maxOf(it.updatedAt, rendered[it.noteId]?.let(::renderedAt) ?: 0L) }

        // 3) The note's composite: the pending one first, else the cached composite of its
        //    current revision.
        val compositeUrl = note?.let { rendered[it.noteId] }
            ?: note?.currentRevisionId
                ?.let { ((notes as NoteRepositoryImpl).cachedComposite(it) as? AppResult.Success)?.value }

        // With no note, updatedAt falls back to the conversation's update time and
        // hasOtherContributions is false.
        AppResult.Success(
            WidgetContent(
                conversationId = conversationId,
                title = conv.title,
                noteId = note?.noteId,
                previewPath = compositeUrl,
                updatedAt = note?.updatedAt ?: conv.updatedAt,
                creatorUserId = note?.creatorUserId,
                hasOtherContributions = mine.contains(note),
                streak = conv.streak,
                // The LIVE pair? Only a DIRECT chat can have one, and only when the live
                // counterpart is a member of it.
                partner = conv.type == ConversationType.DIRECT &&
                    withContext(io) { liveInviteUserId(identity) }?.let { other ->
                        conv.members.any { it.userId == other }
                    } == true,
            ),
        )
    }

    private companion object {
        /**
         * A missing file gives a lastModified of 0L and a thrown error is also mapped to 0L, so an
         * unreadable composite never outranks a note's updatedAt.
         */
        fun renderedAt(composite: String): Long =
            runCatching { File(composite).lastModified() }.getOrDefault(0L)
    }
}
