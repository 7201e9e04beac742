package app.pritanix.data.repository

import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.note.NewNoteFailure
import app.pritanix.domain.note.NewNotePost
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.photo.CanvasBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Posts a drawing draft as a new note and tracks each post attempt by its draft key.
 *
 * Order of operations (each step only runs after the previous one succeeded):
 *   1. Save the draft and render its draft preview.
 *   2. Photo background: resolve the photo's local path and upload it, so there's
 *      a `mediaId` to create the note with.
 *   3. Create the note.
 *   4. Enqueue the draft's pending work under the new note; if that fails the
 *      note is deleted again.
 *   5. Render the posted preview, then clear the draft and its draft preview.
 *
 * A second post of the same draft cannot start while one is in flight.
 */
@Singleton
class NewNotePosterImpl @Inject constructor(
    private val notes: NoteRepository,
    private val outbox: OutboxRepositoryImpl,
    private val drafts: DrawingDraftRepositoryImpl,
    private val previews: DraftPreviewRepositoryImpl,
    private val photos: PhotoRepositoryImpl,
    private val media: MediaRepository,
) {
    /**
     * The SupervisorJob keeps one post that throws from cancelling the scope and the other posts
     * running in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _attempts = MutableStateFlow<Map<String, NewNotePost>>(emptyMap())
    val attempts: StateFlow<Map<String, NewNotePost>> = _attempts.asStateFlow()

    /** The suspending post, with its failure surfaced as a value instead of a throw. */
    private suspend fun attempt(
        draftKey: String,
        conversationId: String,
        draft: DrawingDraft,
        backgroundPath: String?
    ): NewNoteFailure? {
        // backgroundColor is non-null only for a Colour background; a photo background passes null
        // here and to notes.create.
        val background = draft.background as? CanvasBackground.Colour
        val backgroundColor = background?.argb

        // The draft is saved before anything can fail.
        drafts.persistDraft(draftKey, draft)

        val aspectRatio = draft.background.aspectRatio
        previews.render(
            draft.visibleMarks,
            aspectRatio,
            backgroundPath,
            backgroundColor,
            DraftPreviewRepositoryImpl.draftPreviewKey(draftKey)
        )

        val seededMediaId = when (val photoBackground = draft.background) {
            is CanvasBackground.Photo -> {
                val photoId = photoBackground.photo.photoId
                // A missing photo path stops the post before any note is created, so there is
                // nothing to delete.
                val photoPath = (photos.path(photoId) as? AppResult.Success)?.value
                    ?: return NewNoteFailure.PHOTO
                val photo = photoBackground.photo

                // A non-paper photo is sent as WebP when its path ends in ".webp" and as JPEG
                // otherwise; a paper photo is always sent as JPEG with the last argument true.
                val uploadResult = if (!photo.isPaper)
                    media.uploadImage(photoPath, if (photoPath.endsWith(".webp")) "image/webp" else "image/jpeg", photo.widthPx, photo.heightPx, false)
                else
                    media.uploadImage(photoPath, "image/jpeg", photo.widthPx, photo.heightPx, true)
                if (uploadResult is AppResult.Failure) return NewNoteFailure.PHOTO
                (uploadResult as AppResult.Success).value.mediaId
            }
            else -> null
        }

        val response = notes.create(conversationId, seededMediaId, backgroundColor)
        if (response is AppResult.Failure) return NewNoteFailure.CREATE
        // This cast lets the later lines read response.value.
        response as AppResult.Success

        val noteId = response.value.noteId
        val seq = response.value.currentSequence

        val positions = outbox.enqueueInternal(
            noteId,
            seq,
            draft.pending,
            draft.pendingStickers,
            draft.pendingFills,
            draft.pendingStyles,
            draft.edits,
            draft.liveSessionId,
            draft.roomId
        )

        if (positions is AppResult.Failure) {
            // The note is removed again so it isn't left without its content.
            notes.delete(noteId)
            // The draft and its draft preview stay, because the clearing steps below are not
            // reached.
            return NewNoteFailure.QUEUE
        }

        previews.renderPosted(noteId, draft.background.aspectRatio, draft.visibleMarks, backgroundPath, backgroundColor)

        // Clearing runs only after the posted preview is rendered, so a draft is never dropped
        // before its note is created and queued.
        drafts.clear(draftKey)
        previews.clearDraft(draftKey)

        return null
    }

    /**
     * Runs the post in the [scope], recording it under the [draftKey]: a success
     * removes the entry, a failure keeps it as [NewNotePost.Failed].
     */
    fun post(draftKey: String, conversationId: String, draft: DrawingDraft, backgroundPath: String?) {
        // Only an entry that is still Posting blocks a new call; a Failed entry can be posted
        // again, which replaces it with Posting.
        if (_attempts.value[draftKey] == NewNotePost.Posting.INSTANCE) return

        _attempts.update { it + (draftKey to NewNotePost.Posting.INSTANCE) }
        scope.launch {
            val failure = attempt(draftKey, conversationId, draft, backgroundPath)

            _attempts.update { attempts ->
                if (failure == null) {
                    attempts - draftKey
                } else {
                    // Clearing the draft isn't done on failure.
                    attempts + (draftKey to NewNotePost.Failed(failure))
                }
            }
        }
    }
}
