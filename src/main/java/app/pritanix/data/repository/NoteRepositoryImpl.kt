package app.pritanix.data.repository

import android.graphics.BitmapFactory
import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.dao.PendingRevisionDao
import app.pritanix.data.local.entity.CachedRevisionEntity
import app.pritanix.data.local.entity.HiddenNoteEntity
import app.pritanix.data.media.MediaCache
import app.pritanix.data.media.MediaTransfer
import app.pritanix.data.note.LiveNotesStore
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.RevisionDownloadDto
import app.pritanix.data.remote.dto.RevisionPartRequestDto
import app.pritanix.data.revision.DecodedRevision
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.note.LiveNote
import app.pritanix.domain.note.Note
import app.pritanix.domain.note.NoteContent
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.note.Revision
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.domain.photo.CanvasPhoto
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class NoteRepositoryImpl
    @Inject
    internal constructor(
    val api: ControlPlaneApi,
    val media: MediaRepository,
    val transfer: MediaTransfer,
    val cache: MediaCache,
    val noteCache: NoteCacheDao,
    val pending: PendingRevisionDao,
    val stickerStore: StickerRepositoryImpl,
    val renderer: RevisionRenderer,
    @Named("io") val io: CoroutineDispatcher,
    val liveNotes: LiveNotesStore,
    val comments: NoteCommentDao,
    val gpuCanvas: GpuCanvasStore,
) : NoteRepository {
    /**
     * One lock per cache key (revision plus role). Entries are never removed here.
     */
    val partDownloads = ConcurrentHashMap<String, Mutex>()
    /**
     * Maps revisionId to the time in milliseconds when its download links were fetched, together
     * with those links.
     */
    val links = ConcurrentHashMap<String, Pair<Long, RevisionDownloadDto>>()

    override suspend fun notes(conversationId: String): AppResult<List<Note>> =
        try {
            val listed = api.notes(conversationId).notes
            val listedNotes = listed.map { dto -> dto.toDomain() }
            comments.storeListedSummaries(listed.map { it.noteId to it.comments })

            // Notes with a live session feed the live-notes store; the rest are settled.
            val (whileLive, settled) = listedNotes.partition { it.live != null }
            liveNotes.replace(
                conversationId = conversationId,
                snapshots =
                    whileLive.map { note ->
                        LiveNote(
                            noteId = note.noteId,
                            conversationId = conversationId,
                            startedBy = note.live!!.startedByUserId,
                            startedAt = note.live.startedAt,
                        )
                    },
            )

            // Notes with queued revisions stay reachable even when the listing no longer reports them.
            val pendingNoteIds = pending.pendingForAll().map { it.noteId }.toSet()
            // Only settled notes count as listed, so a live note with a queued revision can
            // still come back through the superseded or fetched paths.
            val listedIds = settled.map { it.noteId }.toSet()
            // Spans every conversation, so a pending note cached anywhere is never fetched
            // again.
            val cachedIds = noteCache.all().map { it.noteId }.toSet()

            val superseded =
                noteCache
                    .notes(conversationId)
                    .map { it.toDomain() }
                    .filter {
                        // Kept only while a revision is queued, the listing omits the note,
                        // and its sequence is still zero.
                        it.noteId in pendingNoteIds &&
                            it.noteId !in listedIds &&
                            it.currentSequence == 0
                    }

            // Pending notes known neither to the listing nor to the cache are fetched one by one;
            // a failed fetch is skipped.
            val fetched =
                (pendingNoteIds - listedIds - cachedIds)
                    .mapNotNull { noteId ->
                        try {
                            api.note(noteId).toDomain()
                        } catch (cancellation: CancellationException) {
                            // Rethrown so cancelling the caller is not treated as a failed
                            // fetch.
                            throw cancellation
                        } catch (exception: Exception) {
                            null
                        }?.takeIf { it.conversationId == conversationId && it.currentSequence == 0 }
                    }

            // Fetched notes lose their live marker, and sorting by note id keeps the order
            // stable.
            val mapped =
                (settled + superseded + fetched.map { it.copy(live = null) })
                    .sortedBy { it.noteId }
            // The merged list overwrites this conversation's cache, so superseded and fetched
            // notes stay in it.
            noteCache.replaceConversation(conversationId, mapped.map { it.toEntity() })
            AppResult.Success(mapped)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            // Only an Offline error falls back to the cache; any other error is returned as a
            // failure.
            if (throwable.toDomainError() != DomainError.Offline) return AppResult.Failure(throwable.toDomainError())

            // Offline: fall back to the cached notes.
            AppResult.Success(noteCache.notes(conversationId).map { it.toDomain() })
        }

    /** The cached notes of [ownerId]'s conversation, without a network call. */
    suspend fun cachedNotes(ownerId: String): AppResult<List<Note>> = withContext(io) {
        runCatching {
            noteCache.notes(ownerId).map { it.toDomain() }
        }.fold(
            { cached -> AppResult.Success(cached) },
            { failure -> AppResult.Failure(failure.toDomainError()) },
        )
    }

    suspend fun pendingComposite(noteId: String): ByteArray? = withContext(io) {
        val revision = pending.latestFor(noteId) ?: return@withContext null
        File(revision.compositePath).takeIf { it.isFile }?.readBytes()
    }

    /** Removes everything cached for a note, then either marks it hidden or clears its hidden marker. */
    suspend fun clearCachedNote(noteId: String, hide: Boolean) {
        // Cached media is evicted before the rows are deleted, because the eviction keys are read
        // from those rows.
        val cached = noteCache.findNote(noteId)
        cached?.backgroundMediaId?.let { cache.evict(it) }
        noteCache.revisions(noteId).forEach { revision ->
            listOf("delta", "overlay", "composite").forEach {
                cache.evict(MediaCache.revisionKey(revision.revisionId, it))
            }
        }
        noteCache.deleteRevisions(noteId)
        noteCache.deleteNote(noteId)
        comments.deleteForNotes(listOf(noteId))
        comments.deleteSummariesForNotes(listOf(noteId))
        comments.deleteReadForNotes(listOf(noteId))
        if (hide) noteCache.hide(HiddenNoteEntity(noteId)) else noteCache.deleteHidden(noteId)
    }

    /** Rebuilds a note from this device's cache only; no revision part is downloaded. */
    suspend fun reconstructCached(noteId: String, throughRevisionId: String?): AppResult<NoteContent> {
        val cached = noteCache.findNote(noteId) ?: return AppResult.Failure(DomainError.Offline)
        val note = cached.toDomain()
        try {
            // A photo background must already be cached, otherwise the whole rebuild fails.
            val backgroundPath = note.backgroundMediaId?.let {
                (media as MediaRepositoryImpl).cachedCopy(it).let { result ->
                    (result as? AppResult.Success)?.value
                        ?: throw IOException("The note background is unavailable.")
                }
            }
            val backgroundMediaId = note.backgroundMediaId
            val backgroundColor = note.backgroundColor
            val background = if (backgroundMediaId == null) {
                if (backgroundColor == null) {
                    CanvasBackground.Blank
                } else {
                    CanvasBackground.Colour(backgroundColor.toInt())
                }
            } else {
                // With inJustDecodeBounds set, only the dimensions are read. An undecodable file
                // leaves outWidth or outHeight non-positive.
                val dimensions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(backgroundPath, dimensions)
                if (dimensions.outWidth <= 0 || dimensions.outHeight <= 0) {
                    throw IOException("The cached background is corrupt.")
                }
                CanvasBackground.Photo(
                    CanvasPhoto(
                        backgroundMediaId,
                        dimensions.outWidth,
                        dimensions.outHeight,
                        note.backgroundIsPaper,
                    ),
                )
            }
            val fullHistory = noteCache.revisions(noteId).map(CachedRevisionEntity::toDomain)
            val revisions = through(throughRevisionId, fullHistory)
            // For a historical view, the note is made to end at the chosen revision's sequence. If
            // that revision list is empty, last() throws and the catch below returns a Failure.
            val historical = if (throughRevisionId == null) note
                else note.copy(currentRevisionId = throughRevisionId, currentSequence = revisions.last().sequence)
            // An incomplete history yields Storage, which makes reconstructThrough refresh the
            // note and retry.
            if (!historyIsComplete(historical, revisions)) return AppResult.Failure(DomainError.Storage)
            val decoded = ArrayList<DecodedRevision>()
            val stickers = ArrayList<Sticker>()
            for (revision in revisions) {
                // This is cache-only: a missing delta throws FileNotFoundException, which ends up
                // as a Failure.
                val bytes = deltaBytes(noteId, revision.revisionId, false)
                val content = RevisionCodec.decode(bytes)
                    ?: throw IOException("Revision payload is corrupt or unsupported.")
                decoded += content
                stickers += localise(noteId, revision.revisionId, content.stickers, false)
            }
            val content = NoteContent(
                note,
                background,
                decoded.flatMap { it.strokes },
                stickers,
                backgroundPath,
                decoded.flatMap { it.order },
                decoded.flatMap { it.fills },
                decoded.flatMap { it.styles },
            )
            return AppResult.Success(content)
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Throwable) {
            return AppResult.Failure(failure.toDomainError())
        }
    }

    /** Tries the cached history first and falls back to refreshing the note before rebuilding it. */
    suspend fun reconstructThrough(
        noteId: String,
        throughRevisionId: String?,
    ): AppResult<NoteContent> {
        val cached = withContext(io) { reconstructCached(noteId, throughRevisionId) }
        // Any failure, including Offline for an uncached note, leads to a refresh followed by a
        // second rebuild from the cache.
        if (cached is AppResult.Success) return cached
        return withContext(io) {
            try {
                storeFresh(noteId)
                reconstructCached(noteId, throughRevisionId)
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Throwable) {
                AppResult.Failure(failure.toDomainError())
            }
        }
    }

    /** Fetches the note and its revision list and stores them in the local cache. */
    suspend fun storeFresh(noteId: String) {
        val note = api.note(noteId).toDomain()
        // Live notes are not written to the note cache, but their revision list is still replaced.
        if (note.live == null) {
            storeNote(noteCache, note)
        }
        val revisions = api.revisions(noteId).revisions.map { it.toDomain() }
        replaceRevisions(noteCache, noteId, revisions)
    }

    suspend fun deltaBytes(noteId: String, revisionId: String, allowDownload: Boolean): ByteArray =
        partFile(noteId, revisionId, "delta", true, allowDownload).readBytes()

    /** Writes bytes into the media cache and records their digest; any failure is ignored. */
    fun keep(uploadId: String, bytes: ByteArray) {
        // If the digest fails after the write, the file remains without a recorded digest.
        runCatching {
            cache.fileFor(uploadId).writeBytes(bytes)
            val digest = ByteArrayInputStream(bytes).use { stream ->
                val hasher = MessageDigest.getInstance("SHA-256")
                val buffer = ByteArray(65_536)
                while (true) {
                    val read = stream.read(buffer)
                    if (read <= 0) break
                    hasher.update(buffer, 0, read)
                }
                // Produces lowercase hex, 64 characters for SHA-256.
                hasher.digest().joinToString("") { "%02x".format(it) }
            }
            cache.record(uploadId, digest)
        }
    }

    /** Points every sticker image at a revision-scoped key, storing images that are not yet local. */
    suspend fun localise(
        noteId: String,
        revisionId: String,
        stickers: ArrayList<Sticker>,
        allowDownload: Boolean,
    ): List<Sticker> = stickers.map { sticker ->
        if (!sticker.hasImage) return@map sticker
        val imageId = sticker.imageId
        // Keys are scoped to the revision, so the same imageId in two revisions is stored twice.
        val key = "$revisionId-$imageId"
        // A failed lookup is treated as not stored, which triggers a read and save.
        val stored = (stickerStore.attempt { stickerStore.localPath(key) } as? AppResult.Success)?.value
        if (stored == null) {
            val bytes = partFile(noteId, revisionId, imageId, false, allowDownload).readBytes()
            // The outcome of the save is ignored. The sticker gets the revision-scoped key either
            // way.
            stickerStore.attempt { stickerStore.saveImage(key, bytes) }
        }
        sticker.copy(imageId = key)
    }

    /** The composite of the note's current revision, if it is already verified in the cache. */
    suspend fun cachedComposite(noteId: String): ByteArray? = withContext(io) {
        val revisionId = noteCache.findNote(noteId)?.currentRevisionId ?: return@withContext null
        cache.verifiedOffline(MediaCache.revisionKey(revisionId, "composite"))?.readBytes()
    }

    suspend fun cachedHistory(noteId: String): List<Revision> =
        withContext(io) { noteCache.revisions(noteId).map(CachedRevisionEntity::toDomain) }

    suspend fun cachedNote(noteId: String): Note? = withContext(io) { noteCache.findNote(noteId)?.toDomain() }

    suspend fun composite(noteId: String, revisionId: String): ByteArray =
        withContext(io) { partFile(noteId, revisionId, "composite", false, true).readBytes() }

    /** Returns a revision part from the verified cache, downloading it once under a per-part lock when allowed. */
    suspend fun partFile(
        noteId: String,
        revisionId: String,
        role: String,
        verifyHash: Boolean,
        allowDownload: Boolean,
    ): File {
        val uploadId = MediaCache.revisionKey(revisionId, role)
        // This lock-free check returns cached parts without waiting on a download that is in
        // progress.
        cache.verifiedOffline(uploadId)?.let { return it }
        if (!allowDownload) {
            throw FileNotFoundException("The cached revision payload is unavailable.")
        }
        // ConcurrentMap.getOrPut only inserts when the key is absent, so concurrent callers for
        // the same part end up sharing one Mutex and the part downloads once.
        return partDownloads.getOrPut(uploadId) { Mutex() }.withLock {
            // Another caller may have completed the same download while this one waited.
            cache.verifiedOffline(uploadId)?.let { return@withLock it }
            val revisionDownload = revisionLinks(noteId, revisionId)
            val download = revisionDownload.downloads[role]?.url
                ?: throw IOException("The server returned no $role download.")
            val destination = cache.fileFor(uploadId)
            try {
                // The expected content hash is checked only when verifyHash is set. Deltas request
                // it, while composites and sticker images do not.
                transfer.download(download, destination, if (verifyHash) revisionDownload.contentHash else null)
            } catch (failure: Throwable) {
                // Cached links are dropped on any download failure, so the next attempt asks the
                // server for fresh URLs instead of reusing them for up to a minute.
                links.remove(revisionId)
                throw failure
            }
            // The digest of the written file is recorded so that verifiedOffline can later accept
            // it without another download.
            cache.record(uploadId, MediaTransfer.sha256Of(destination))
            // Only preview roles can grow the preview cache, so deltas and sticker images skip the
            // sweep.
            if (role == "overlay" || role == "composite") sweepPreviews()
            destination
        }
    }

    /** Download links for a revision are reused for up to a minute. */
    suspend fun revisionLinks(noteId: String, revisionId: String): RevisionDownloadDto {
        val now = System.currentTimeMillis()
        val current = links[revisionId]
        // The window is 60_000 ms. Links fetched at time t are reused through t + 59_999 ms and
        // fetched again from t + 60_000 ms.
        if (current != null && now - current.first < 60_000L) return current.second
        return api.revisionDownload(noteId, revisionId).also { links[revisionId] = now to it }
    }

    companion object {
        /** Describes one revision part by its size and SHA-256 digest. */
        @JvmStatic
        fun partRequest(role: String, bytes: ByteArray): RevisionPartRequestDto = RevisionPartRequestDto(
            bytes.size.toLong(),
            ByteArrayInputStream(bytes).use { stream ->
                val hasher = MessageDigest.getInstance("SHA-256")
                val buffer = ByteArray(65_536)
                while (true) {
                    val read = stream.read(buffer)
                    if (read <= 0) break
                    hasher.update(buffer, 0, read)
                }
                hasher.digest().joinToString("") { "%02x".format(it) }
            },
            role,
        )
    }

    /** Once previews exceed 64 MiB, evicts all but the current composites of cached notes; failures are ignored. */
    suspend fun sweepPreviews() {
        runCatching {
            // 67_108_864 bytes is 64 × 1024 × 1024, or 64 MiB. This return leaves sweepPreviews
            // itself, since runCatching is inline.
            if (cache.previews().sumOf { it.length() } <= 67_108_864L) return
            // Every note's current composite is kept, so cachedComposite can still serve it
            // offline after a sweep.
            val preserved = noteCache.allNotes().mapNotNull { it.currentRevisionId }
                .map { MediaCache.revisionKey(it, "composite") }.toSet()
            val evicted = cache.sweepPreviews(preserved)
            if (evicted.isNotEmpty()) println("DoodleMedia: evicted ${evicted.size} preview(s) over the cache bound")
        }
    }
}
