/*
 * Renders drawings and their stickers into cached preview images, stores a SHA-256 hash of each
 * written image, and signals cache changes through a shared flow. render collects sticker image
 * bytes, has the renderer compose the image, then writes, hashes and records it. renderPosted
 * renders under the note preview key, then evicts that preview or refreshes a widget, depending on
 * pending revisions. clearDraft and draftPreview work on the key from draftPreviewKey. Any error
 * other than cancellation becomes a Storage failure.
 */
package app.pritanix.data.repository

import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.PendingRevisionDao
import app.pritanix.data.media.MediaCache
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.widget.WidgetChange
import app.pritanix.domain.widget.WidgetRefreshScheduler
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Offline editor draft preview files.
 */
@Singleton
class DraftPreviewRepositoryImpl @Inject constructor(
    private val renderer: RevisionRenderer,
    internal val cache: MediaCache,
    private val stickers: LocalStickerStore,
    private val noteCache: NoteCacheDao,
    private val widgets: WidgetRefreshScheduler,
    private val pending: PendingRevisionDao,
    private val gpuCanvas: GpuCanvasStore?,
) {
    /**
     * tryEmit never suspends here: when subscribers already have 16 signals buffered, further
     * signals are dropped, and with no subscribers a signal is simply discarded.
     */
    internal val changed = MutableSharedFlow<Unit>(
        extraBufferCapacity = 16,
    )
    val updates: SharedFlow<Unit> = changed.asSharedFlow()

    /** Renders [marks] on their background into the preview cache under [key]; the path of the written file. */
    suspend fun render(
        marks: List<Mark>,
        ratio: CanvasAspectRatio,
        backgroundPath: String?,
        paperArgb: Int?,
        key: String,
    ): AppResult<String?> {
        // Rendering, reading and hashing run on the Default dispatcher, not on the caller's
        // thread.
        return withContext(Dispatchers.Default) {
            try {
                // Builds a stickerId-to-bytes map; stickers without an image, or whose file is not
                // a regular file, are left out, and a repeated stickerId keeps its last bytes.
                val imageBytes = marks.stickers()
                    .filter(Sticker::hasImage)
                    .mapNotNull { sticker ->
                        val file = stickers.file(sticker.imageId)
                        if (file.isFile) sticker.stickerId to file.readBytes() else null
                    }
                    .toMap()
                // A missing store counts as disabled; first() suspends until the store yields a
                // value.
                val gpuEnabled = gpuCanvas?.enabled?.first() ?: false
                val bytes = renderer.renderComposite(
                    ratio,
                    backgroundPath,
                    marks,
                    imageBytes,
                    paperArgb,
                    gpuEnabled,
                )
                cache.fileFor(key).writeBytes(bytes)
                // The hash is taken from the in-memory bytes in 64 KiB chunks, so 100000 bytes are
                // fed as 65536 then 34464.
                val digest = MessageDigest.getInstance("SHA-256")
                val stream = ByteArrayInputStream(bytes)
                val buffer = ByteArray(65536)
                while (true) {
                    val read = stream.read(buffer)
                    if (read <= 0) break
                    digest.update(buffer, 0, read)
                }
                // Each byte becomes two lowercase hex digits, giving a 64-character string.
                val sha = digest.digest().joinToString("") { "%02x".format(it) }
                // Recorded only after the write succeeds, so the stored hash describes the bytes
                // just written.
                cache.record(key, sha)
                val path = cache.fileFor(key).path
                // The signal fires only after both the write and the record succeed.
                changed.tryEmit(Unit)
                AppResult.Success(path)
            } catch (error: CancellationException) {
                throw error
            } catch (_: Throwable) {
                AppResult.Failure(DomainError.Storage)
            }
        }
    }

    /**
     * Renders a note's posted preview under its note key, then acts on whether revisions are
     * pending for that note.
     */
    suspend fun renderPosted(
        noteId: String,
        ratio: CanvasAspectRatio,
        marks: List<Mark>,
        backgroundPath: String?,
        paperArgb: Int?,
    ): AppResult<String?> {
        val key = MediaCache.notePreviewKey(noteId)
        val result = render(marks, ratio, backgroundPath, paperArgb, key)
        // Failures and null paths are returned without any further step.
        if (result is AppResult.Success && result.value != null) {
            // When the pending state cannot be read, the preview is kept.
            val hasPending = try {
                // first() reads the current list of pending revisions once.
                pending.observeForNote(noteId).first().isNotEmpty()
            } catch (_: Throwable) {
                true
            }
            if (!hasPending) {
                try {
                    cache.evict(MediaCache.notePreviewKey(noteId))
                } catch (_: Throwable) {
                }
            } else {
                val cached = try {
                    noteCache.findNote(noteId)
                } catch (_: Throwable) {
                    null
                }
                // The widget is shown only when the note is cached; isNewNote is true when its
                // currentSequence is 0.
                if (cached != null) {
                    widgets.showLocal(
                        cached.conversationId,
                        WidgetChange(
                            noteId = noteId,
                            isNewNote = cached.currentSequence == 0,
                            byMe = true,
                            collaborative = false,
                        ),
                    )
                }
            }
        }
        return result
    }

    /**
     * Evicts the draft preview and signals listeners; any storage error becomes a failure.
     */
    fun clearDraft(noteId: String): AppResult<Unit> = try {
        cache.evict(draftPreviewKey(noteId))
        changed.tryEmit(Unit)
        AppResult.Success(Unit)
    } catch (error: CancellationException) {
        throw error
    } catch (_: Throwable) {
        AppResult.Failure(DomainError.Storage)
    }

    fun draftPreview(noteId: String): AppResult<String?> = try {
        // Succeeds with null when verifiedOffline finds no entry for the key.
        AppResult.Success(cache.verifiedOffline(draftPreviewKey(noteId))?.path)
    } catch (error: CancellationException) {
        throw error
    } catch (_: Throwable) {
        AppResult.Failure(DomainError.Storage)
    }

    companion object {
        /**
         * Every character other than a letter, digit or hyphen becomes an underscore, so "a.b/1"
         * gives "draft-a_b_1-composite".
         */
        fun draftPreviewKey(noteId: String): String =
            "draft-${noteId.replace(Regex("[^A-Za-z0-9-]"), "_")}-composite"
    }
}
