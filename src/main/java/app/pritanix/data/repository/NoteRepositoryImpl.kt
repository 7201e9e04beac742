/*
 * Keeps each conversation's notes in step between the server and the local cache, and loads,
 * publishes and rebuilds note content. Listing merges the server's notes with cached and
 * queued-revision notes, feeds live sessions to the live-notes store and replaces the cached
 * conversation. Loading fetches a note with its revisions, stores them and decodes every
 * revision's delta into one flattened content. Publishing encodes and renders a delta, uploads
 * every part under one authorization and commits it, and only then writes the cache. Revision
 * parts come through partFile, which serves verified cached files or downloads them once per part
 * under a shared lock, using download links reused for up to a minute.
 */
package app.pritanix.data.repository

import android.graphics.BitmapFactory
import app.pritanix.data.drawing.StickerUploadEncoder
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
import app.pritanix.data.remote.dto.AppendRevisionRequestDto
import app.pritanix.data.remote.dto.AuthorizeRevisionRequestDto
import app.pritanix.data.remote.dto.CommentInputDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.remote.dto.RevisionDownloadDto
import app.pritanix.data.remote.dto.RevisionDto
import app.pritanix.data.remote.dto.RevisionPartRequestDto
import app.pritanix.data.revision.DecodedRevision
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.data.revision.deltaExceedsUploadLimit
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.marksOf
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
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * A singleton of its injection component, so the per-part download locks and the download-link
 * cache below are shared by every caller of that instance.
 */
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
    internal val stickerStore: StickerRepositoryImpl,
    val renderer: RevisionRenderer,
    @Named("io") val io: CoroutineDispatcher,
    val liveNotes: LiveNotesStore,
    val comments: NoteCommentDao,
    val gpuCanvas: GpuCanvasStore,
) : NoteRepository {
    // One Mutex per revision-part cache key, created on first use by getOrPut, so concurrent
    // requests for the same part wait for one download instead of racing.
    val partDownloads = ConcurrentHashMap<String, Mutex>()
    // Revision id to (fetch time in epoch milliseconds, download descriptor); revisionLinks reuses
    // an entry younger than 60 000 ms, and partFile drops the entry when a download through it
    // fails.
    val links = ConcurrentHashMap<String, Pair<Long, RevisionDownloadDto>>()

    // Any failure other than Offline is returned as is; an Offline failure falls back to whatever
    // the cache holds, even an empty list.
    override suspend fun notes(conversationId: String): AppResult<List<Note>> =
        try {
            val listed = api.notes(conversationId).notes
            val listedNotes = listed.map { dto -> dto.toDomain() }
            // Comment summaries from the listing are stored for every listed note, including the
            // live ones left out of the result below.
            storeListedSummaries(comments, listed.mapTo(ArrayList()) { it.noteId to it.comments })

            // Notes with a live session feed the live-notes store; the rest are settled.
            val (whileLive, settled) = listedNotes.partition { it.live != null }
            // Live notes go only to the live-notes store: they are missing from the returned list
            // and from the cache written at the end.
            liveNotes.replace(
                conversationId = conversationId,
                snapshots =
                    whileLive.map { note ->
                        LiveNote(
                            noteId = note.noteId,
                            conversationId = conversationId,
                            startedByUserId = note.live!!.startedByUserId,
                            startedAt = note.live!!.startedAt,
                        )
                    },
            )

            // Notes with queued revisions stay reachable even when the listing no longer reports them.
            val pendingNoteIds = pending.pendingForAll().map { it.noteId }.toSet()
            // Only settled notes count as listed, so a live note is not in listedIds.
            val listedIds = settled.map { it.noteId }.toSet()
            val cachedIds = noteCache.all().map { it.noteId }.toSet()

            // Kept from the cache: notes of this conversation that still have a queued revision,
            // are absent from the settled listing and are at sequence 0, such as a just-created
            // note whose first revision is still in the outbox.
            val superseded =
                noteCache
                    .notes(conversationId)
                    .map { it.toDomain() }
                    .filter {
                        // Example: a cached note at sequence 0 with a pending revision that the
                        // listing omits is kept, but once it reaches sequence 1 or the listing
                        // reports it, this condition fails.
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
                            // Pending notes that belong to another conversation, or that have
                            // moved past sequence 0, are dropped by the takeIf below.
                            api.note(noteId).toDomain()
                        } catch (cancellation: CancellationException) {
                            // Cancellation is rethrown so that it is not turned into a skipped
                            // note.
                            throw cancellation
                        } catch (exception: Exception) {
                            null
                        }?.takeIf { it.conversationId == conversationId && it.currentSequence == 0 }
                    }

            // Fetched notes get their live field cleared; the list is sorted by noteId so that the
            // cached and returned order does not depend on the listing order.
            val mapped =
                (settled + superseded + fetched.map { it.copy(live = null) })
                    .sortedBy { it.noteId }
            // The conversation's cached notes are replaced by exactly this list, so a cached note
            // that is in none of the three groups is dropped.
            noteCache.replaceConversation(conversationId, mapped.map { it.toEntity() })
            AppResult.Success(mapped)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            if (throwable.toDomainError() != DomainError.Offline) return AppResult.Failure(throwable.toDomainError())

            // Offline: fall back to the cached notes.
            AppResult.Success(noteCache.notes(conversationId).map { it.toDomain() })
        }

    // An empty cache is reported as offline.
    override suspend fun cachedNotes(conversationId: String): AppResult<List<Note>> =
        try {
            // Reads only the local cache and never touches the network.
            val notes = noteCache.notes(conversationId).map { it.toDomain() }
            if (notes.isEmpty()) {
                AppResult.Failure(DomainError.Offline)
            } else {
                AppResult.Success(notes)
            }
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    /** Path of the cached note preview when the cache verifies it offline; null when not present. */
    suspend fun pendingComposite(noteId: String): AppResult<String?> =
        runCatching { cache.verifiedOffline(MediaCache.notePreviewKey(noteId))?.path }
            .fold(
                onSuccess = { AppResult.Success(it) },
                onFailure = { e ->
                    if (e is CancellationException) throw e
                    AppResult.Failure(e.toDomainError())
                },
            )

    // Runs on the io dispatcher, and the result is not written to the cache.
    override suspend fun fetchNote(noteId: String): AppResult<Note> =
        appResultOf(io) { api.note(noteId).toDomain() }

    // Both note and content use syncNoteSession with fallbackToCache left false, so an offline
    // failure is reported rather than rebuilt from the cache.
    override suspend fun note(noteId: String): AppResult<NoteContent> = syncNoteSession(noteId)

    override suspend fun content(noteId: String): AppResult<NoteContent> = syncNoteSession(noteId)

    /**
     * Loads a note with its revision history and background.
     *
     * The background photo is used only once a local copy exists and its
     * intrinsic size can be read; a note that has a photo without a local copy
     * fails with Storage, and a file that doesn't decode as an image fails with
     * Malformed.
     */
    suspend fun syncNoteSession(
        noteId: String,
        fallbackToCache: Boolean = false,
    ): AppResult<NoteContent> = withContext(io) {
        // Everything below runs on io; cancellation is rethrown, and any other throwable ends in
        // the catch at the bottom.
        try {
            // The note and its revision list are requested concurrently; if either call throws,
            // coroutineScope cancels the other and the exception reaches the catch.
            val (dto, revisions) = coroutineScope {
                val note = async { api.note(noteId) }
                val revisions = async { api.revisions(noteId).revisions }
                note.await() to revisions.await()
            }
            // A note that has a live session is not cached.
            val domain = dto.toDomain()
            // A note that is live right now isn't cached.
            if (domain.live == null) storeNote(noteCache, domain)
            val domainRevisions = revisions.map { it.toDomain() }
            if (!historyIsComplete(domain, domainRevisions)) {
                // Reject before replaceRevisions can persist the unproven tail.
                return@withContext AppResult.Failure(DomainError.Service(409, "SNAPSHOT_MOVED"))
            }
            // The cached revision list is replaced only after historyIsComplete has accepted the
            // fetched history.
            replaceRevisions(noteCache, noteId, domainRevisions)

            val backgroundId = domain.backgroundMediaId
            // A Failure from localCopy ends the load before anything is decoded.
            val localFile = if (backgroundId != null) {
                // A Failure from localCopy is returned unchanged.
                when (val copy = media.localCopy(backgroundId)) {
                    is AppResult.Success -> copy.value
                    is AppResult.Failure -> return@withContext copy
                }
            } else {
                null
            }

            // Precedence: a photo when there is both a media id and a local file, otherwise the
            // colour, otherwise blank.
            val background = if (backgroundId != null && localFile != null) {
                // inJustDecodeBounds reads only the image header into outWidth and outHeight
                // without allocating pixels; BitmapFactory reports a file it cannot decode through
                // non-positive sizes, which the check below catches.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(localFile, bounds)
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    // The file is a photo in name only: fail rather than draw
                    // a 0×0 "photo".
                    return@withContext AppResult.Failure(DomainError.Malformed)
                }
                CanvasBackground.Photo(
                    CanvasPhoto(backgroundId, bounds.outWidth, bounds.outHeight, domain.backgroundIsPaper),
                )
            } else if (domain.backgroundColor != null) {
                CanvasBackground.Colour(domain.backgroundColor)
            } else {
                CanvasBackground.Blank
            }

            // Revisions decode concurrently, at most 4 at a time; results keep
            // the history's order.
            val decoded = coroutineScope {
                // The semaphore is created per load, so the limit of 4 is per call, not across the
                // app.
                val gate = Semaphore(4)
                // Sorting by sequence before awaitAll makes the flattened strokes, stickers,
                // order, fills and styles follow history order, because awaitAll returns results
                // in list order.
                domainRevisions.sortedBy { it.sequence }
                    .map { revision -> async { fetchDecodedRevision(this@NoteRepositoryImpl, gate, noteId, revision) } }
                    .awaitAll()
            }
            // A single revision that fails to decode fails the whole load; the non-local return
            // exits withContext directly.
            val layers = decoded.map { it ?: return@withContext AppResult.Failure(DomainError.Malformed) }

            // Each layer pairs a decoded revision (first) with its stickers (second); the lists
            // are concatenated across layers, earliest revision first.
            AppResult.Success(
                NoteContent(
                    domain,
                    background,
                    layers.flatMap { it.first.strokes },
                    layers.flatMap { it.second },
                    localFile,
                    layers.flatMap { it.first.order },
                    layers.flatMap { it.first.fills },
                    layers.flatMap { it.first.styles },
                ),
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Only an offline failure may fall back to the cached note, and only when asked;
            // every other failure is reported as is.
            if (!fallbackToCache || error.toDomainError() != DomainError.Offline) {
                AppResult.Failure(error.toDomainError())
            } else {
                reconstructCached(noteId, null)
            }
        }
    }

    // An empty cache is reported as offline.
    override suspend fun revisions(noteId: String): AppResult<List<Revision>> =
        try {
            // Reads cached revisions only; an empty history is reported as Offline, so it cannot
            // be told apart from an uncached note.
            val revisions = noteCache.revisions(noteId).map { it.toDomain() }
            if (revisions.isEmpty()) {
                AppResult.Failure(DomainError.Offline)
            } else {
                AppResult.Success(revisions)
            }
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    // Network download of the delta is allowed here.
    override suspend fun contributors(noteId: String, revisionId: String): AppResult<List<String>> =
        contributorAuthors(noteId, revisionId, true)

    /** Distinct non-blank authors of this revision's items; empty on any failure. */
    suspend fun contributorAuthors(
        noteId: String,
        revisionId: String,
        allowNetwork: Boolean,
    ): AppResult<List<String>> = runCatching {
        // The delta is read through partFile with hash verification on, and is downloaded only
        // when allowNetwork is true; a missing part throws, which the fold turns into an empty
        // list.
        val bytes = deltaBytes(noteId, revisionId, allowNetwork)
        val payload = RevisionCodec.decode(bytes)
            ?: return@runCatching emptyList<String>() // undecodable -> no authors
        val authors = buildList {
            payload.strokes.forEach { add(it.authorUserId) }
            payload.stickers.forEach { add(it.authorUserId) }
            payload.fills.forEach { add(it.authorUserId) }
            payload.styles.forEach { add(it.authorUserId) }
        }
        // Example: authors ["u1", "", "u2", "u1"] give ["u1", "u2"]; toSet keeps first-seen order.
        authors.filter { it.isNotBlank() }.toSet().toList()
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { e ->
            if (e is CancellationException) throw e
            AppResult.Success(emptyList())
        },
    )

    /** Starts a note; it is cached at once, so it stays listed while its first revision is queued. */
    override suspend fun create(
        conversationId: String,
        backgroundMediaId: String?,
        backgroundColor: Int?,
    ): AppResult<Note> = appResultOf(io) {
        // The server creates the note first; it is cached only when it has no live session.
        val note = api.createNote(conversationId, CreateNoteRequestDto(backgroundMediaId, backgroundColor)).toDomain()
        if (note.live == null) storeNote(noteCache, note)
        note
    }

    // The server delete runs first, so a failed API call leaves the local cache untouched.
    override suspend fun delete(noteId: String): AppResult<Unit> =
        try {
            api.deleteNote(noteId)
            // hide = false also removes any earlier hidden marker for the note.
            clearCachedNote(noteId, hide = false)
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    // The note is cleared locally and then marked hidden.
    override suspend fun deleteForMe(noteId: String): AppResult<Unit> = appResultOf(io) {
        api.deleteNoteForMe(noteId)
        clearCachedNote(noteId, hide = true)
    }

    // Only the local copy is removed; the server is not contacted.
    suspend fun forget(noteId: String): AppResult<Unit> =
        try {
            clearCachedNote(noteId, hide = false)
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    /** Downloads the composite of the newest cached note of each conversation. */
    override suspend fun refreshPictures() {
        // Per conversation, the cached note with the greatest updatedAt is chosen; notes without a
        // current revision are skipped, and composite results, failures included, are ignored.
        noteCache.all()
            .groupBy { it.conversationId }
            .mapNotNull { (_, notes) -> notes.maxByOrNull { it.updatedAt } }
            .forEach { note -> note.currentRevisionId?.let { composite(note.noteId, it) } }
    }

    /** Suspends until the outbox holds no queued revision. */
    override suspend fun waitForLocalChanges() {
        // first suspends until the outbox flow emits an empty list, and returns at once if the
        // current emission is already empty.
        pending.observePending().first { it.isEmpty() }
    }

    /** Reads the notes of every conversation with cached notes again. */
    override suspend fun invalidateAcceptedPartnerUsers() = relistCachedConversations()

    /** Reads the reminded conversation's notes again. */
    override suspend fun replaceStreakReminderActivation(conversationId: String, streakDays: Int) {
        // Only the conversation's listing is refreshed; the returned result is dropped.
        notes(conversationId)
    }

    /** Reads the notes of every conversation with cached notes again. */
    override suspend fun reconcileResolvedInterruptions() = relistCachedConversations()

    private suspend fun relistCachedConversations() {
        // notes is called once per distinct cached conversation, one after another, and each
        // result is ignored.
        noteCache.all().map { it.conversationId }.distinct().forEach { notes(it) }
    }

    /**
     * The grid editor's publish step. Resolves sticker image bytes, encodes the delta with
     * [RevisionCodec], renders the overlay and composite, uploads every part under one
     * authorization, appends the revision and then updates the local cache.
     *
     * Fails with `STALE_BASE` when the note has moved past [baseSequence] and with
     * `DELTA_TOO_LARGE` when the encoded delta exceeds the upload limit.
     */
    override suspend fun publishWithFills(
        noteId: String,
        baseSequence: Int,
        strokes: List<Stroke>,
        stickers: List<Sticker>,
        order: List<EditKind>,
        fills: List<RegionFill>,
        styles: List<StyleEdit>,
        liveSessionId: String?,
        roomId: String?,
        comments: List<Comment>,
    ): AppResult<Revision> {
        // Fresh content is loaded over the network without cache fallback; its failure is returned
        // unchanged.
        val content = when (val known = content(noteId)) {
            is AppResult.Success -> known.value
            is AppResult.Failure -> return known
        }
        // Example: a publish built on sequence 3 while the server is at 4 fails with 409
        // STALE_BASE before anything is rendered or uploaded.
        if (content.note.currentSequence != baseSequence) {
            return AppResult.Failure(DomainError.Service(409, "STALE_BASE"))
        }
        return try {
            // The background's aspect ratio is shared by the delta encoding and both renders.
            val ratio = content.background.aspectRatio

            // Image bytes of this publish's own stickers; a missing one fails the publish.
            val ownImages = stickers.filter { it.hasImage }.map { sticker ->
                (stickerStore.readImage(sticker.imageId) as? AppResult.Success)?.value
                    ?: throw MissingPictureException()
            }
            // Already committed stickers whose image can't be read are left out.
            val contentImages = content.stickers.filter { it.hasImage }.mapNotNull { sticker ->
                (stickerStore.readImage(sticker.imageId) as? AppResult.Success)?.value
                    ?.let { sticker.stickerId to it }
            }.toMap()
            // Map plus lets the right side win, so this publish's own bytes replace a committed
            // sticker's bytes for the same stickerId; the zip works because ownImages was built
            // from the same filtered list in the same order.
            val imageBytes = contentImages +
                stickers.filter { it.hasImage }.zip(ownImages) { sticker, bytes -> sticker.stickerId to bytes }

            // At most 4 sticker images are encoded at once; stickerUploads keeps the order of
            // ownImages, so index i is the i-th own sticker with an image.
            val prepareSemaphore = Semaphore(4)
            val stickerUploads = coroutineScope {
                ownImages.map { bytes ->
                    async { prepareSemaphore.withPermit { StickerUploadEncoder.encode(bytes) } }
                }.awaitAll()
            }

            // A null from encode becomes an IOException, which the catch maps to a domain error.
            val deltaBytes = RevisionCodec.encode(ratio, strokes, stickers, order, fills, styles)
                ?: throw IOException("The revision could not be encoded.")
            // The size limit is checked before rendering or uploading, so an oversized delta costs
            // no network traffic.
            if (deltaExceedsUploadLimit(deltaBytes.size)) {
                return AppResult.Failure(DomainError.Service(413, "DELTA_TOO_LARGE"))
            }
            // The GPU canvas setting chooses the renderer.
            val useGpu = gpuCanvas.enabled.first()
            // The overlay draws only this publish's marks.
            val overlay = renderer.renderOverlay(
                aspectRatio = ratio,
                marks = marksOf(strokes, stickers, order, fills, styles),
                imageBytes = imageBytes,
                useGpu = useGpu,
            )
            // The composite draws every committed mark followed by the new ones, over the
            // background path; a colour is passed only for a colour background.
            val composite = renderer.renderComposite(
                aspectRatio = ratio,
                contentImageId = content.backgroundPath,
                marks = marksOf(content.strokes, content.stickers, content.order, content.fills, content.styles) +
                    marksOf(strokes, stickers, order, fills, styles),
                imageBytes = imageBytes,
                backgroundColor = (content.background as? CanvasBackground.Colour)?.argb,
                useGpu = useGpu,
            )
            // The composite is kept under the note's preview key before upload, so
            // pendingComposite can show it while the publish is in flight; it is evicted after the
            // commit.
            keep(MediaCache.notePreviewKey(noteId), composite)

            // One authorization covers every part of the revision.
            val authorization = api.authorizeRevision(
                noteId,
                AuthorizeRevisionRequestDto(
                    NoteRepositoryImpl.partRequest(null, deltaBytes),
                    NoteRepositoryImpl.partRequest(null, overlay),
                    NoteRepositoryImpl.partRequest(null, composite),
                    stickerUploads.map { upload ->
                        // PNG is the default part type and is sent without one.
                        NoteRepositoryImpl.partRequest(upload.mimeType.takeIf { it != "image/png" }, upload.bytes)
                    },
                ),
            )

            // The part names match the cache roles used after the commit: sticker-0 is the first
            // entry of stickerUploads, and so on.
            val parts = mapOf("delta" to deltaBytes, "overlay" to overlay, "composite" to composite) +
                stickerUploads.mapIndexed { index, upload -> "sticker-$index" to upload.bytes }.toMap()
            val uploadSemaphore = Semaphore(4)
            // Up to 4 parts upload at once; one failed upload cancels the rest and fails the
            // publish before appendRevision is called.
            coroutineScope {
                parts.map { (name, bytes) ->
                    async { uploadRevisionPart(uploadSemaphore, authorization, name, bytes) }
                }.awaitAll()
            }

            // Hex SHA-256 of the delta, read in 64 KiB chunks.
            val digest = MessageDigest.getInstance("SHA-256")
            val stream = ByteArrayInputStream(deltaBytes)
            val buffer = ByteArray(65536)
            while (true) {
                val read = stream.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
            // Each byte becomes two lowercase hex digits, giving 64 characters; this is the same
            // digest partRequest sent for the delta.
            val contentHash = digest.digest().joinToString("") { "%02x".format(it) }

            // The commit carries the upload token, the base sequence, the delta hash, the distinct
            // non-blank authors of all four item kinds, a format version derived from the items,
            // and comments, or null when there are none.
            val committed = api.appendRevision(
                noteId,
                AppendRevisionRequestDto(
                    authorization.uploadToken,
                    baseSequence,
                    contentHash,
                    liveSessionId,
                    roomId,
                    (
                        strokes.map { it.authorUserId } +
                            stickers.map { it.authorUserId } +
                            fills.map { it.authorUserId } +
                            styles.map { it.authorUserId }
                        ).filter { it.isNotBlank() }.distinct(),
                    app.pritanix.data.revision.revisionFormatVersion(
                        fills = fills,
                        styles = styles,
                        stickers = stickers,
                        strokes = strokes,
                    ),
                    comments.map {
                        CommentInputDto(
                            it.commentId,
                            it.body,
                            it.clientCreatedAt,
                            it.authorUserId,
                            it.authorDeviceId,
                        )
                    }.ifEmpty { null },
                ),
            ).toDomain()

            // The local cache is updated only after the commit.
            storeNote(
                noteCache,
                content.note.copy(
                    currentRevisionId = committed.revisionId,
                    currentSequence = committed.sequence,
                    updatedAt = maxOf(content.note.updatedAt, committed.createdAt),
                ),
            )
            // The delta, overlay, composite and sticker parts are written with their digests under
            // the committed revision's keys, the same keys partFile looks up, so the new revision
            // can be read locally.
            storeRevisions(noteCache, listOf(committed))
            keep(MediaCache.revisionKey(committed.revisionId, "delta"), deltaBytes)
            keep(MediaCache.revisionKey(committed.revisionId, "overlay"), overlay)
            keep(MediaCache.revisionKey(committed.revisionId, "composite"), composite)
            stickerUploads.forEachIndexed { index, upload ->
                keep(MediaCache.revisionKey(committed.revisionId, "sticker-$index"), upload.bytes)
            }
            // The in-flight preview is dropped only on success; after a failure it stays in the
            // cache.
            cache.evict(MediaCache.notePreviewKey(noteId))
            AppResult.Success(committed)
        } catch (cause: Throwable) {
            // Cancellation is rethrown; everything else becomes a Failure, including failures
            // after the server commit, when the cache may then be only partly updated.
            if (cause is CancellationException) throw cause
            AppResult.Failure(cause.toDomainError())
        }
    }

    /** Caches one note for offline reading: its header, its full revision history with each revision's stickers, and its background media. */
    suspend fun prefetch(noteId: String): AppResult<Unit> = runCatching {
        // Header: reuse a cached one before touching the network.
        val note = noteCache.findNote(noteId)?.toDomain()
            ?: api.note(noteId).toDomain()
        // History: reuse the cache unless it is observably incomplete.
        val revisions = noteCache.revisions(noteId).map(CachedRevisionEntity::toDomain)
            .takeIf { historyIsComplete(note, it) }
            ?: api.revisions(noteId).revisions.map(RevisionDto::toDomain)
        // Each delta is downloaded with hash verification; an undecodable delta is skipped, while
        // a missing download or a sticker failure throws and fails the prefetch.
        for (revision in revisions.sortedWith(REVISION_ORDER)) {
            val decoded = RevisionCodec.decode(deltaBytes(noteId, revision.revisionId, allowDownload = true))
            decoded?.let { localise(noteId, revision.revisionId, it.stickers, allowDownload = true) }
        }
        // The background media is fetched to a local copy as well.
        note.backgroundMediaId?.let {
            val copy = media.localCopy(it)
            // The non-local return leaves prefetch with the localCopy Failure as is, bypassing the
            // fold.
            if (copy is AppResult.Failure) return copy
        }
        Unit
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            AppResult.Failure(it.toDomainError())
        },
    )

    /** Removes everything cached for a note, then either marks it hidden or clears its hidden marker. */
    suspend fun clearCachedNote(noteId: String, hide: Boolean) {
        // Cache keys come from the cached header and revisions, so these lookups must run before
        // the rows are deleted below.
        val cached = noteCache.findNote(noteId)
        cached?.backgroundMediaId?.let { cache.evict(it) }
        noteCache.revisions(noteId).forEach { revision ->
            listOf("delta", "overlay", "composite").forEach {
                cache.evict(MediaCache.revisionKey(revision.revisionId, it))
            }
        }
        // Cached rows are deleted after their media keys have been evicted.
        noteCache.deleteRevisions(noteId)
        noteCache.deleteNote(noteId)
        // Cached comments, comment summaries and read markers for the note are all removed.
        comments.deleteForNotes(listOf(noteId))
        comments.deleteSummariesForNotes(listOf(noteId))
        comments.deleteReadForNotes(listOf(noteId))
        // hide adds a hidden marker; otherwise any existing marker is deleted, so a forgotten note
        // can be listed again.
        if (hide) noteCache.hide(HiddenNoteEntity(noteId)) else noteCache.deleteHidden(noteId)
    }

    /** Rebuilds a note from this device's cache only; no revision part is downloaded. */
    suspend fun reconstructCached(noteId: String, throughRevisionId: String?): AppResult<NoteContent> {
        // A note with no cached header is reported as Offline.
        val cached = noteCache.findNote(noteId) ?: return AppResult.Failure(DomainError.Offline)
        val note = cached.toDomain()
        try {
            // Only the cached copy is consulted; a missing one throws IOException, which the catch
            // maps to a domain error.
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
                // As in syncNoteSession, only the header is decoded; a non-positive size means the
                // cached file cannot be used.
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
            // through limits the history to throughRevisionId when one is given.
            val revisions = through(throughRevisionId, fullHistory)
            // For a past revision the header is rewound to that revision's id and sequence; an
            // empty slice makes last() throw, and the catch turns that into a failure.
            val historical = if (throughRevisionId == null) note
                else note.copy(currentRevisionId = throughRevisionId, currentSequence = revisions.last().sequence)
            // A gap in the cached history is reported as Storage, which leads reconstructThrough
            // to refresh and try again.
            if (!historyIsComplete(historical, revisions)) return AppResult.Failure(DomainError.Storage)
            val decoded = ArrayList<DecodedRevision>()
            val stickers = ArrayList<Sticker>()
            for (revision in revisions) {
                // Download is not allowed, so an uncached delta throws FileNotFoundException;
                // stickers are localised without download for the same reason.
                val bytes = deltaBytes(noteId, revision.revisionId, false)
                val content = RevisionCodec.decode(bytes)
                    ?: throw IOException("Revision payload is corrupt or unsupported.")
                decoded += content
                stickers += localise(noteId, revision.revisionId, content.stickers, false)
            }
            // The content carries the current note header even when it was rebuilt only through an
            // earlier revision.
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
        // Any failure of the cache-only rebuild, not just a missing cache, leads to one refresh
        // from the network and a second rebuild.
        val cached = withContext(io) { reconstructCached(noteId, throughRevisionId) }
        if (cached is AppResult.Success) return cached
        return withContext(io) {
            try {
                // storeFresh replaces the cached header and history; its exceptions become a
                // Failure below.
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
        // As elsewhere, a live note's header is not cached, but its revisions are.
        val note = api.note(noteId).toDomain()
        if (note.live == null) {
            storeNote(noteCache, note)
        }
        val revisions = api.revisions(noteId).revisions.map { it.toDomain() }
        replaceRevisions(noteCache, noteId, revisions)
    }

    // The delta is the only role read with hash verification.
    suspend fun deltaBytes(noteId: String, revisionId: String, allowDownload: Boolean): ByteArray =
        partFile(noteId, revisionId, "delta", true, allowDownload).readBytes()

    /** Writes bytes into the media cache and records their digest; any failure is ignored. */
    fun keep(uploadId: String, bytes: ByteArray) {
        // The file is written before its digest is recorded; a failure at either step is
        // swallowed.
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
                hasher.digest().joinToString("") { "%02x".format(it) }
            }
            cache.record(uploadId, digest)
        }
    }

    /** Points every sticker image at a revision-scoped key, storing images that are not yet local. */
    suspend fun localise(
        noteId: String,
        revisionId: String,
        stickers: List<Sticker>,
        allowDownload: Boolean,
    ): List<Sticker> = stickers.map { sticker ->
        if (!sticker.hasImage) return@map sticker
        // Example: revision "r1" and image "img" give the key "r1-img", so the same image id in
        // two revisions is stored twice.
        val imageId = sticker.imageId
        val key = "$revisionId-$imageId"
        val stored = (stickerStore.localPath(key) as? AppResult.Success)?.value
        // A missing image is read as a revision part named by the image id, without hash
        // verification, and saved under the revision-scoped key.
        if (stored == null) {
            val bytes = partFile(noteId, revisionId, imageId, false, allowDownload).readBytes()
            stickerStore.savePeerImage(key, bytes)
        }
        sticker.copy(imageId = key)
    }

    /** Path of the cached composite for [revisionId] when the cache verifies it offline; null otherwise. */
    override suspend fun cachedComposite(revisionId: String): AppResult<String?> =
        runCatching { cache.verifiedOffline(MediaCache.revisionKey(revisionId, "composite"))?.path }
            .fold(
                onSuccess = { AppResult.Success(it) },
                onFailure = { e ->
                    if (e is CancellationException) throw e
                    AppResult.Failure(e.toDomainError())
                },
            )

    // Runs on io; an empty list is a Success here, unlike revisions.
    suspend fun cachedHistory(noteId: String): AppResult<List<Revision>> =
        appResultOf(io) { noteCache.revisions(noteId).map(CachedRevisionEntity::toDomain) }

    // A note that is not cached is a Success holding null.
    suspend fun cachedNote(noteId: String): AppResult<Note?> =
        try {
            AppResult.Success(noteCache.findNote(noteId)?.toDomain())
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    // The composite is downloaded when not cached, without hash verification, and its file path is
    // returned.
    override suspend fun composite(noteId: String, revisionId: String): AppResult<String> =
        appResultOf(io) { partFile(noteId, revisionId, "composite", false, true).path }

    /** Returns a revision part from the verified cache, downloading it once under a per-part lock when allowed. */
    suspend fun partFile(
        noteId: String,
        revisionId: String,
        role: String,
        verifyHash: Boolean,
        allowDownload: Boolean,
    ): File {
        // The cache key joins the revision id and the role.
        val uploadId = MediaCache.revisionKey(revisionId, role)
        // Fast path: a verified cached file is returned without taking the lock.
        cache.verifiedOffline(uploadId)?.let { return it }
        if (!allowDownload) {
            throw FileNotFoundException("The cached revision payload is unavailable.")
        }
        // Per-key lock: callers wanting the same part wait here, and different parts download in
        // parallel.
        return partDownloads.getOrPut(uploadId) { Mutex() }.withLock {
            // Another caller may have completed the same download while this one waited.
            cache.verifiedOffline(uploadId)?.let { return@withLock it }
            val revisionDownload = revisionLinks(noteId, revisionId)
            // The role must be present in the revision's download map, for example "delta",
            // "composite" or a sticker image id.
            val download = revisionDownload.downloads[role]?.url
                ?: throw IOException("The server returned no $role download.")
            val destination = cache.fileFor(uploadId)
            try {
                // The expected hash is passed only when verifyHash is true, and it is the
                // revision's contentHash.
                transfer.download(download, destination, if (verifyHash) revisionDownload.contentHash else null)
            } catch (failure: Throwable) {
                // The cached links are dropped on failure so the next attempt fetches new ones
                // instead of reusing these for up to a minute.
                links.remove(revisionId)
                throw failure
            }
            // The digest is computed from the written file and recorded, which is what later
            // verifiedOffline lookups check.
            cache.record(uploadId, MediaTransfer.sha256Of(destination))
            // Only overlay and composite downloads trigger the size sweep.
            if (role == "overlay" || role == "composite") sweepPreviews()
            destination
        }
    }

    /** Download links for a revision are reused for up to a minute. */
    suspend fun revisionLinks(noteId: String, revisionId: String): RevisionDownloadDto {
        // Example: links fetched at t are reused up to t + 59 999 ms and fetched again from t + 60
        // 000 ms; two callers arriving together may both fetch, and the last write wins.
        val now = System.currentTimeMillis()
        val current = links[revisionId]
        if (current != null && now - current.first < 60_000L) return current.second
        return api.revisionDownload(noteId, revisionId).also { links[revisionId] = now to it }
    }

    // partRequest is stateless, so it lives on the companion.
    companion object {
        /** Describes one revision part by its size and SHA-256 digest. */
        @JvmStatic
        fun partRequest(role: String?, bytes: ByteArray): RevisionPartRequestDto = RevisionPartRequestDto(
            bytes.size.toLong(),
            ByteArrayInputStream(bytes).use { stream ->
                val hasher = MessageDigest.getInstance("SHA-256")
                // The digest is computed over 64 KiB chunks; the result is a 64-character
                // lowercase hex string, as in keep and publishWithFills.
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
        // The return inside runCatching leaves sweepPreviews directly when previews total at most
        // 67 108 864 bytes (64 × 1024 × 1024).
        runCatching {
            if (cache.previews().sumOf { it.length() } <= 67_108_864L) return
            // Only the composite of each cached note's current revision is preserved; other
            // previews, overlays included, may be evicted.
            val preserved = noteCache.all().mapNotNull { it.currentRevisionId }
                .map { MediaCache.revisionKey(it, "composite") }.toSet()
            val evicted = cache.sweepPreviews(preserved)
            if (evicted.isNotEmpty()) println("DoodleMedia: evicted ${evicted.size} preview(s) over the cache bound")
        }
    }
}
