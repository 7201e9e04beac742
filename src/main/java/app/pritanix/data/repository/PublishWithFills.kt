package app.pritanix.data.repository

import app.pritanix.data.drawing.StickerUpload
import app.pritanix.data.media.MediaCache
import app.pritanix.data.remote.dto.AppendRevisionRequestDto
import app.pritanix.data.remote.dto.AuthorizeRevisionRequestDto
import app.pritanix.data.remote.dto.CommentInputDto
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.data.revision.deltaExceedsUploadLimit
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.Revision
import app.pritanix.domain.photo.CanvasBackground
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException

/**
 * The grid editor's publish step. Resolves sticker image bytes, encodes the delta with
 * [RevisionCodec], renders the overlay and composite, uploads every part under one
 * authorization, appends the revision and then updates the local cache.
 *
 * Fails with `STALE_BASE` when the note has moved past [baseSequence] and with
 * `DELTA_TOO_LARGE` when the encoded delta exceeds the upload limit.
 */
internal suspend fun NoteRepositoryImpl.publishWithFills(
    noteId: String,
    baseSequence: Int,
    stickers: List<Sticker>,
    strokes: List<Stroke>,
    order: List<Stroke>,
    fills: List<RegionFill>,
    styles: List<StyleEdit>,
    liveSessionId: String?,
    roomId: String?,
    comments: List<Comment>,
): AppResult<Revision> {
    val content = when (val known = withContext(io) { loadContent(noteId) }) {
        is AppResult.Success -> known.value
        is AppResult.Failure -> return known
    }
    // Checked before any rendering or upload so a stale base costs no network work. The same
    // baseSequence goes with the append.
    if (content.note.currentSequence != baseSequence) {
        return AppResult.Failure(DomainError.Service(409, "STALE_BASE"))
    }
    return try {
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
        // The zip pairs by position, which holds because ownImages was built from the same
        // filtered list in the same order. On a stickerId present in both maps, the right side of
        // Map.plus wins, so this publish's bytes replace committed ones.
        val imageBytes = contentImages +
            stickers.filter { it.hasImage }.zip(ownImages) { sticker, bytes -> sticker.stickerId to bytes }

        // At most four sticker conversions run at once. A failure cancels the rest and lands in
        // the catch.
        val prepareSemaphore = Semaphore(4)
        val stickerUploads = coroutineScope {
            ownImages.map { bytes ->
                async { prepareSemaphore.withPermit { StickerUpload.of(bytes) } }
            }.awaitAll()
        }

        val deltaBytes = RevisionCodec.encode(
            aspectRatio = ratio,
            ownStrokes = strokes,
            ownStickers = stickers,
            ownOrder = order,
            ownFills = fills,
            ownStyles = styles,
        )
        // Rejected before rendering, authorizing or uploading anything.
        if (deltaExceedsUploadLimit(deltaBytes.size)) {
            return AppResult.Failure(DomainError.Service(413, "DELTA_TOO_LARGE"))
        }
        // Without gpuCanvas, rendering falls back to the CPU.
        val useGpu = gpuCanvas?.enabled?.first() ?: false
        val overlay = renderer.renderOverlay(
            aspectRatio = ratio,
            marks = marksOf(strokes, stickers, order, fills, styles),
            imageBytes = imageBytes,
            useGpu = useGpu,
        )
        // The overlay holds only this publish's marks. The composite takes committed marks
        // followed by this publish's marks.
        val composite = renderer.renderComposite(
            aspectRatio = ratio,
            contentImageId = content.backgroundPath,
            marks = marksOf(content.strokes, content.stickers, content.order, content.fills, content.styles) +
                marksOf(strokes, stickers, order, fills, styles),
            imageBytes = imageBytes,
            backgroundColor = (content.background as? CanvasBackground.Colour)?.argb,
            useGpu = useGpu,
        )
        // If a later step fails, this preview entry stays. On success it is evicted once the
        // revision is cached.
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

        // Sticker part names follow the order of the parts in the authorization request, and the
        // same names are reused as cache keys after the commit.
        val parts = mapOf("delta" to deltaBytes, "overlay" to overlay, "composite" to composite) +
            stickerUploads.mapIndexed { index, upload -> "sticker-$index" to upload.bytes }.toMap()
        val uploadSemaphore = Semaphore(4)
        // Any failed upload cancels the other uploads and throws into the catch below, so the
        // revision is never appended.
        coroutineScope {
            parts.map { (name, bytes) ->
                async { uploadSemaphore.withPermit { uploadPart(authorization, name, bytes) } }
            }.awaitAll()
        }

        // Hex SHA-256 of the delta, read in 64 KiB chunks.
        val digest = MessageDigest.getInstance("SHA-256")
        val stream = ByteArrayInputStream(deltaBytes)
        val buffer = ByteArray(65536)
        while (true) {
            val read = stream.read(buffer)
            // At end of stream read returns -1, so an empty delta hashes as empty input.
            if (read <= 0) break
            digest.update(buffer, 0, read)
        }
        // Java's formatter prints a negative Byte as unsigned, so -1 becomes "ff". The 32-byte
        // digest gives 64 hex characters.
        val contentHash = digest.digest().joinToString("") { "%02x".format(it) }

        // Author ids drop blanks and duplicates and keep first-seen order. An empty comment list
        // is sent as null rather than as an empty list.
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
        noteCache.storeNote(
            content.note.copy(
                currentRevisionId = committed.revisionId,
                currentSequence = committed.sequence,
                updatedAt = maxOf(content.note.updatedAt, committed.createdAt),
            ),
        )
        // updatedAt above uses maxOf, so it never moves backwards.
        noteCache.storeRevisions(listOf(committed))
        keep(MediaCache.revisionKey(committed.revisionId, "delta"), deltaBytes)
        keep(MediaCache.revisionKey(committed.revisionId, "overlay"), overlay)
        keep(MediaCache.revisionKey(committed.revisionId, "composite"), composite)
        stickerUploads.forEachIndexed { index, upload ->
            keep(MediaCache.revisionKey(committed.revisionId, "sticker-$index"), upload.bytes)
        }
        cache.evict(MediaCache.notePreviewKey(noteId))
        AppResult.Success(committed)
    } catch (cause: Throwable) {
        // Cancellation has to propagate; turning it into a Failure would let a cancelled caller
        // carry on as if publishing had failed normally.
        if (cause is CancellationException) throw cause
        AppResult.Failure(cause.toDomainError())
    }
}
