package app.pritanix.feature.live

import android.graphics.BitmapFactory
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.historyIsComplete
import app.pritanix.data.repository.replaceRevisions
import app.pritanix.data.repository.storeNote
import app.pritanix.data.repository.toDomain
import app.pritanix.data.repository.toDomainError
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.note.NoteContent
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.domain.photo.CanvasPhoto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext

class SyncSessionLambda {

    /**
     * Watch for up to 3 seconds after drawing started, consulting the shared
     * per-conversation drawing state, then invite a peer to draw if none has
     * been seen yet.
     *
     * The check keys on the session's note id: if someone other than the
     * local user is already drawing that note, the watch ends early.
     */
    suspend fun watchDrawing(
        controller: LiveSessionController,
        session: LiveSession,
        localUserId: String,
        peerSeen: AtomicBoolean,
        invited: AtomicBoolean,
        localDeviceId: String,
        ice: IceConfiguration,
        relayOnly: Boolean,
    ) {
        while (coroutineContext.isActive) {
            val drawing = (controller.liveNotes.drawing.value)[session.conversationId] ?: emptyList()
            // A null or blank note id can never match, so the watch only ends on the timer.
            val stuck = session.noteId?.takeIf { it.isNotBlank() }?.let { noteId ->
                drawing.any { it.noteId == noteId && it.startedByUserId != localUserId }
            } ?: false
            // Someone else already has this note open: give them a moment,
            // then stop watching.
            if (stuck) {
                controller.log("another person is drawing this note; asking them to join")
                delay(2000L)
                break
            }
            // Drawing hasn't started yet; poll until it has.
            val waitedSince = controller.drawingSinceMillis
            if (waitedSince == 0L) {
                delay(250L)
                continue
            }
            // One 3-second observation window measured from when drawing started.
            val remaining = 3000L - (System.currentTimeMillis() - waitedSince)
            if (remaining <= 0L) {
                break
            }
            // After waking, the loop checks the drawing state again first, so a peer who started
            // during the window still takes the 2-second path.
            delay(remaining)
        }
        // peerSeen is checked first, so the invite flag stays unset when a peer was seen;
        // compareAndSet keeps concurrent watchers to a single invite.
        if (!peerSeen.get() && invited.compareAndSet(false, true)) {
            // No peer seen yet: invite one, only once.
            controller.invitePeerToDraw(session, localDeviceId, localUserId, ice, relayOnly)
        }
    }

    /**
     * Loads a note with its revision history and background.
     *
     * The background photo is used only once a local copy exists and its
     * intrinsic size can be read; a note that has a photo without a local copy
     * fails with Storage, and a file that doesn't decode as an image fails with
     * Malformed.
     */
    internal suspend fun loadNote(
        repo: NoteRepositoryImpl,
        remoteHost: String,
        noteId: String,
        forJoin: Boolean = false,
    ): AppResult<NoteContent> = withContext(Dispatchers.IO) {
        try {
            // Both requests run together; if either throws, coroutineScope cancels the other and
            // the error reaches the catch below.
            val (dto, revisions) = coroutineScope {
                val note = async { repo.getNote(noteId) }
                val revisions = async { repo.listRevisions(noteId) }
                note.await() to revisions.await()
            }
            val domain = dto.toDomain()
            // A note that is live right now isn't cached.
            if (domain.live == null) storeNote(repo.noteCache, domain)
            val domainRevisions = revisions.map { it.toDomain() }
            if (!historyIsComplete(domain, domainRevisions)) {
                // Reject before replaceRevisions can persist the unproven tail.
                return@withContext AppResult.Failure(DomainError.Service(409, "SNAPSHOT_MOVED"))
            }
            replaceRevisions(repo.noteCache, noteId, domainRevisions)

            val backgroundId = domain.backgroundMediaId
            val localFile = if (backgroundId != null) {
                // A Failure from localCopy is returned unchanged; a Success holding null falls
                // through to the Storage failure below.
                when (val copy = repo.media.localCopy(backgroundId)) {
                    is AppResult.Success -> copy.value
                    is AppResult.Failure -> return@withContext copy
                }
            } else {
                null
            }

            val background = if (backgroundId != null && localFile != null) {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // With inJustDecodeBounds only the size fields are filled and no bitmap is kept;
                // on a decode error Android leaves them at -1.
                BitmapFactory.decodeFile(localFile, bounds)
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    // The file is a photo in name only: fail rather than draw
                    // a 0×0 "photo".
                    return@withContext AppResult.Failure(DomainError.Malformed)
                }
                CanvasBackground.Photo(
                    CanvasPhoto(
                        mediaId = backgroundId,
                        pxW = bounds.outWidth,
                        pxH = bounds.outHeight,
                        paper = domain.backgroundIsPaper,
                    ),
                )
            } else if (backgroundId != null) {
                return@withContext AppResult.Failure(DomainError.Storage)
            } else if (domain.backgroundColor != null) {
                CanvasBackground.Colour(domain.backgroundColor)
            } else {
                CanvasBackground.Blank
            }

            // Revisions decode concurrently, at most 4 at a time; results keep
            // the history's order.
            val decoded = coroutineScope {
                val gate = Semaphore(4)
                domainRevisions
                    .map { listing ->
                        async {
                            // Every revision gets its own coroutine up front, but only four hold a
                            // permit and call loadEditKeyRequired at once.
                            gate.withPermit {
                                val key = editKey(noteId, listing.seq)
                                (key to repo.loadEditKeyRequired(remoteHost, key))
                                    .decodeRevision(scope = noteId, seq = listing.seq)
                            }
                        }
                    }
                    .awaitAll()
            }
            // The first revision that fails to decode aborts the whole load with Malformed, so a
            // partial stroke history is never returned.
            val layers = decoded.map { it ?: return@withContext AppResult.Failure(DomainError.Malformed) }

            AppResult.Success(
                NoteContent(
                    note = domain,
                    background = background,
                    decodedStrokes = layers.flatMap { it.first.strokes },
                    appliedEdits = layers.flatMap { it.second },
                    backgroundFile = localFile,
                    imageOrder = layers.flatMap { it.first.order },
                    decodedFills = layers.flatMap { it.first.fills },
                    decodedStyles = layers.flatMap { it.first.styles },
                ),
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the Throwable branch below never turns it into a Failure
            // or an offline fallback.
            throw error
        } catch (error: Throwable) {
            // Only an offline failure on a join may fall back to the cached
            // note; every other failure is reported as is.
            if (!forJoin || error.toDomainError() != DomainError.Offline) {
                AppResult.Failure(error.toDomainError())
            } else {
                repo.reconstructCached(noteId, remoteHost)
            }
        }
    }

}
