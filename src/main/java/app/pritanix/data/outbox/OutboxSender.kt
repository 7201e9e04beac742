/*
 * Drains the queue of pending drawing rows and then the queued comments under one lock, and folds
 * both into a single SendOutcome. drainDrawings walks the sendable rows and skips every later row
 * of a note once one of its rows is held back. For each row, send counts the attempt and loops
 * over attempt. Each attempt re-reads the note, drops marks the server already has, and publishes
 * the largest prefix that fits the revision limits. Rows are shared state in the DAO: mark
 * rewrites their state, failure and updatedAt, and a row is deleted once everything it carries is
 * on the server.
 */
package app.pritanix.data.outbox

import androidx.core.app.NotificationManagerCompat
import app.pritanix.data.drawing.DraftEnvelopeDto
import app.pritanix.data.drawing.draftJson
import app.pritanix.data.drawing.toDomain
import app.pritanix.data.local.dao.PendingRevisionDao
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.push.InMemoryNoteUpdateBus
import app.pritanix.data.push.ReplyReminderNotifications
import app.pritanix.data.repository.fillsFrom
import app.pritanix.data.repository.orderFrom
import app.pritanix.data.repository.stickersFrom
import app.pritanix.data.repository.stylesFrom
import app.pritanix.data.repository.strokesFrom
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
import app.pritanix.domain.drawing.styles
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.isAuthenticationFailure
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.outbox.PendingFailure
import app.pritanix.domain.outbox.PendingState
import app.pritanix.domain.push.NoteUpdate
import app.pritanix.domain.widget.WidgetChange
import app.pritanix.domain.widget.WidgetRefreshScheduler
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Drains [PendingRevisionEntity] rows by publishing their marks through [NoteRepository],
 * and deletes every row once all of its marks are accepted. Queued comments are sent after
 * the drawings.
 */
@Singleton
public class OutboxSender @Inject constructor(
    private val dao: PendingRevisionDao,
    private val notes: NoteRepository,
    private val widgets: WidgetRefreshScheduler,
    private val updates: InMemoryNoteUpdateBus,
    private val comments: RoomCommentOutbox,
    private val replyReminders: ReplyReminderNotifications,
) {
    /** One drain at a time. */
    private val mutex = Mutex()

    /**
     * Per-row verdict folded by drainDrawings: SENT means the row was deleted, RETRY means it was
     * requeued and should be tried again soon, BLOCKED means it was parked, and WAITING means it
     * was requeued until a sign-in (from failure's authentication branch).
     */
    private enum class Result { SENT, RETRY, BLOCKED, WAITING }

    /** Sends every sendable drawing row, then the queued comments. */
    public suspend fun drain(): SendOutcome = mutex.withLock {
        // Drawings are drained before comments, so a comment outcome can only adjust the drawing
        // outcome. For example, drawings DRAINED followed by comments WAITING yields
        // NOTHING_TO_DO.
        var outcome = drainDrawings()

        // Comments are sent even when the drawings ended in RETRY or left rows held.
        when (comments.sendQueued()) {
            CommentSendOutcome.NOTHING_TO_DO -> {}
            // A comment DRAINED only upgrades NOTHING_TO_DO; a drawing DRAINED or RETRY stands as
            // it is.
            CommentSendOutcome.DRAINED -> if (outcome == SendOutcome.NOTHING_TO_DO) outcome = SendOutcome.DRAINED
            CommentSendOutcome.RETRY -> outcome = SendOutcome.RETRY
            // WAITING also turns DRAINED into NOTHING_TO_DO, and only a drawing RETRY
            // survives it. A comment RETRY overrides any drawing outcome.
            CommentSendOutcome.WAITING -> if (outcome != SendOutcome.RETRY) outcome = SendOutcome.NOTHING_TO_DO
        }
        // The outcome is produced inside withLock, so a concurrent caller waits for this whole
        // drain before starting its own.
        outcome
    }

    /**
     * Once a row of a note is held back, every later row of the same note is skipped in this pass.
     */
    private suspend fun drainDrawings(): SendOutcome {
        val outcome = SendOutcome.NOTHING_TO_DO
        // Rows are handled in the order sendable() returns them, and that order decides which row
        // of a note holds back the rest.
        val pending = dao.sendable()
        if (pending.isEmpty()) return outcome
        // Note ids whose row did not finish in this pass; adding an id twice is harmless.
        val held = LinkedHashSet<String>()
        // Becomes true as soon as any row returns RETRY, and then forces the drawing outcome to
        // RETRY.
        var moved = false
        var pausedByAnnexLimit = false
        for (row in pending) {
            if (row.noteId in held) continue
            // A BLOCKED row is only retried after a capability refusal, or after a single
            // rejection of a row carrying more than eight image stickers.
            if (row.state == PendingState.BLOCKED.name) {
                // Worked case: a REJECTED row with attempts 1 and nine image stickers is replayed;
                // the same row with attempts 2, or with eight images, holds its note instead.
                val replayable = row.lastFailure == PendingFailure.CAPABILITY_REQUIRED.name ||
                    (row.lastFailure == PendingFailure.REJECTED.name && row.attempts == 1 &&
                        stickersFrom(row.payload).count { it.hasImage } > 8)
                if (!replayable) {
                    held += row.noteId
                    continue
                }
            }
            // A SENT row leaves its note unheld, so the next row of the same note is still sent in
            // this pass.
            when (send(row)) {
                Result.SENT -> {}
                Result.RETRY -> {
                    held += row.noteId
                    moved = true
                }

                Result.BLOCKED -> held += row.noteId
                Result.WAITING -> {
                    held += row.noteId
                    pausedByAnnexLimit = true
                }
            }
        }
        // RETRY wins over everything, even if other notes were blocked. Any held note gives
        // NOTHING_TO_DO, including notes held only by non-replayable BLOCKED rows. DRAINED needs
        // every visited row to have been sent.
        val drawings = if (moved) {
            SendOutcome.RETRY
        } else if (pausedByAnnexLimit || held.isNotEmpty()) {
            SendOutcome.NOTHING_TO_DO
        } else {
            SendOutcome.DRAINED
        }
        return drawings
    }

    private suspend fun send(row: PendingRevisionEntity): Result {
        val strokes = strokesFrom(row.payload)
        val stickers = stickersFrom(row.payload)
        val fills = fillsFrom(row.payload)
        val styles = stylesFrom(row.payload)
        orderFrom(row.payload)
        // The draft check applies only to rows based on sequence 0; a payload that fails to decode
        // as a draft counts as not a draft.
        val draft = row.baseSequence == 0 &&
            runCatching {
                draftJson.decodeFromString(DraftEnvelopeDto.serializer(), row.payload).toDomain() != null
            }.getOrDefault(false)
        // A row with no marks of any kind and no draft is parked as a DEVICE failure before any
        // network call.
        if (strokes.isEmpty() && stickers.isEmpty() && fills.isEmpty() && styles.isEmpty() && !draft) {
            // Nothing to send is not an error to surface, but it is never going
            // anywhere. Leave it BLOCKED so the drain stops seeing it.
            mark(row, PendingState.BLOCKED, failure = PendingFailure.DEVICE)
            return Result.BLOCKED
        }

        // attempts grows once per send() call, not once per attempt pass, and is persisted with
        // SENDING. The previous lastFailure is kept; it is a String here, so mark stores it
        // through toString. This count feeds MAX_TRANSPORT_ATTEMPTS and the replay rule in
        // drainDrawings.
        val firstRow = row.copy(attempts = row.attempts + 1)
        mark(firstRow, PendingState.SENDING, failure = firstRow.lastFailure)

        // The row version every later pass works on; it is replaced when a pass rewrites the row.
        var current = firstRow
        // Counts consecutive Moved answers. A More answer resets it because marks were published,
        // so each partial publish gets a fresh budget.
        var moves = 0
        while (true) {
            when (val attempt = attempt(current)) {
                is Attempt.Done -> return attempt.result
                Attempt.More -> moves = 0
                is Attempt.Restamped -> current = attempt.pending
                is Attempt.Moved -> {
                    // The fourth consecutive Moved goes to failure, where its 409 status requeues
                    // the row as CONFLICT with RETRY.
                    if (++moves >= 4) return failure(current, attempt.error)
                    log("Outbox note moved; re-reading (move $moves)")
                }
            }
        }
    }

    /**
     * The answer of one publish pass: finished, more marks left to send, the row was rewritten,
     * or the note moved on the server and must be read again.
     */
    private sealed interface Attempt {
        data class Done(val result: Result) : Attempt
        data object More : Attempt
        data class Moved(val error: DomainError) : Attempt
        /**
         * Carries the row already upserted by attempt, so the next pass uses it without reading
         * the DAO again.
         */
        data class Restamped(val pending: PendingRevisionEntity) : Attempt
    }

    /**
     * Every pass fetches the note content again, so marks published by an earlier pass of the same
     * send are filtered out as already present.
     */
    private suspend fun attempt(row: PendingRevisionEntity): Attempt {
        val strokes = strokesFrom(row.payload)
        val stickers = stickersFrom(row.payload)
        val fills = fillsFrom(row.payload)
        val styles = stylesFrom(row.payload)
        val order = orderFrom(row.payload)

        // A failed read is classified by failure and ends this send.
        val content = when (val fetched = notes.content(row.noteId)) {
            is AppResult.Success -> fetched.value
            is AppResult.Failure -> return Attempt.Done(failure(row, fetched.error))
        }

        // A wanted stroke id can name only the stroke this author already posted.
        val sentStrokes = content.strokes.associateBy { it.strokeId }
        // An identical posted stroke is skipped. A differing stroke with the same author and
        // device is logged and skipped, and its id still counts as present below. Any other author
        // blocks the row as DEVICE.
        for (wanted in strokes) {
            val posted = sentStrokes[wanted.strokeId] ?: continue
            if (posted == wanted) continue
            // Builds text for the log only; "points" is listed only when the point counts agree
            // but the points differ.
            val mismatches = listOf(
                "author".takeUnless {
                    posted.authorUserId == wanted.authorUserId && posted.authorDeviceId == wanted.authorDeviceId
                },
                "tool".takeUnless { posted.tool == wanted.tool },
                "color".takeUnless { posted.colorArgb == wanted.colorArgb },
                "width".takeUnless { posted.width == wanted.width },
                "brushVersion".takeUnless { posted.brushVersion == wanted.brushVersion },
                "pointCount".takeUnless { posted.points.size == wanted.points.size },
                "points".takeUnless { posted.points.size != wanted.points.size || posted.points == wanted.points },
            ).filterNotNull().joinToString(",")
            if (posted.authorUserId == wanted.authorUserId && posted.authorDeviceId == wanted.authorDeviceId) {
                log("Outbox stroke already posted by a partner; not sent again (differs in: $mismatches)")
                continue
            }
            log("Outbox stroke id already used by another author (differs in: $mismatches)")
            mark(row, PendingState.BLOCKED, failure = PendingFailure.DEVICE)
            return Attempt.Done(Result.BLOCKED)
        }

        // Stickers are matched by id alone, with no conflict check like the ones for strokes and
        // fills.
        val sentStickerIds = content.stickers.map { it.stickerId }.toSet()

        val sentFills = content.fills.associateBy { it.fillId }
        // Fills follow the same three-way rule as strokes, but without the detail of what differs.
        for (wanted in fills) {
            val posted = sentFills[wanted.fillId] ?: continue
            if (posted == wanted) continue
            if (posted.authorUserId == wanted.authorUserId && posted.authorDeviceId == wanted.authorDeviceId) {
                log("Outbox fill already posted by a partner")
                continue
            }
            log("Outbox fill id already used by another author")
            mark(row, PendingState.BLOCKED, failure = PendingFailure.DEVICE)
            return Attempt.Done(Result.BLOCKED)
        }
        val sentFillIds = sentFills.keys
        // Style edits, like stickers, count as present by editId alone.
        val sentEditIds = content.styles.map { it.editId }.toSet()

        // Only the marks the server does not have yet are sent.
        val wantedMarks = marksOf(strokes, stickers, order, fills, styles)
        val missingMarks = wantedMarks.filterNot { wanted ->
            when (wanted) {
                is Mark.Ink -> sentStrokes.containsKey(wanted.stroke.strokeId)
                is Mark.Image -> wanted.sticker.stickerId in sentStickerIds
                is Mark.Fill -> wanted.fill.fillId in sentFillIds
                is Mark.Restyle -> wanted.edit.editId in sentEditIds
            }
        }
        val missingStrokes = missingMarks.strokes()
        val missingStickers = missingMarks.stickers()
        val missingFills = missingMarks.fills()
        val missingStyles = missingMarks.styles()
        // A row with no marks against a note still at sequence 0 must publish a blank first
        // revision, so it is not treated as already delivered.
        val blankFirstRevision = strokes.isEmpty() && stickers.isEmpty() && fills.isEmpty() && styles.isEmpty() &&
            content.note.currentSequence == 0
        if (missingStrokes.isEmpty() && missingStickers.isEmpty() && missingFills.isEmpty() &&
            missingStyles.isEmpty() && !blankFirstRevision
        ) {
            // Everything already arrived: the row is done.
            comments.release(row.pendingId)
            dao.delete(row.pendingId)
            NotificationManagerCompat.from(replyReminders.context).cancel(content.note.conversationId, 5)
            return Attempt.Done(Result.SENT)
        }

        // The server's aspect ratio is what the size check encodes with.
        val aspectRatio = content.background.aspectRatio
        // At most 32 image stickers go out in one revision.
        var end = missingMarks.size
        var imageCount = 0
        for ((index, mark) in missingMarks.withIndex()) {
            if (mark is Mark.Image && mark.sticker.hasImage) {
                imageCount++
                if (imageCount > 32) {
                    end = index
                    break
                }
            }
        }
        // Largest prefix that fits the revision limits, found by bisection.
        val candidateUnits = if (takeWithinLimitsFits(missingMarks, aspectRatio, end)) {
            // toList copies the subList view, so later use does not depend on missingMarks.
            missingMarks.subList(0, end).toList()
        } else {
            var low = 0
            var high = end
            while (high - low > 1) {
                val proposed = (low + high) / 2
                if (takeWithinLimitsFits(missingMarks, aspectRatio, proposed)) {
                    low = proposed
                } else {
                    high = proposed
                }
            }
            missingMarks.subList(0, low).toList()
        }
        // If not even the first missing mark fits, an unchanged retry cannot shrink it, so the row
        // is parked as DEVICE.
        if (candidateUnits.isEmpty() && missingMarks.isNotEmpty()) {
            mark(row, PendingState.BLOCKED, failure = PendingFailure.DEVICE)
            return Attempt.Done(Result.BLOCKED)
        }

        val captured = comments.captured(row.pendingId)
        // With no room on the row, the first room id found among the captured comments is used.
        val roomId = row.roomId ?: captured.firstNotNullOfOrNull { it.roomId }
        val note = content.note
        // The publish is based on the sequence read in this pass; a 409 reply is handled as Moved,
        // which re-reads the note.
        val published = notes.publishWithFills(
            note.noteId,
            note.currentSequence,
            candidateUnits.strokes(),
            candidateUnits.stickers(),
            candidateUnits.order(),
            candidateUnits.fills(),
            candidateUnits.styles(),
            row.liveSessionId,
            roomId,
            captured,
        )
        when (published) {
            is AppResult.Success -> {
                if (captured.isNotEmpty()) {
                    // A null list of accepted ids is passed as empty.
                    comments.markAccepted(row.pendingId, note.noteId, published.value.acceptedCommentIds.orEmpty())
                }
                // After a partial publish the row stays and send() runs another pass to send the
                // rest.
                if (candidateUnits.size < missingMarks.size) return Attempt.More
                dao.delete(row.pendingId)
                NotificationManagerCompat.from(replyReminders.context).cancel(note.conversationId, 5)
                widgets.showLocal(
                    note.conversationId,
                    WidgetChange(note.noteId, note.currentSequence == 0, true, false),
                )
                updates.publish(
                    NoteUpdate("NOTE_DELIVERED", note.conversationId, note.noteId, published.value.revisionId, ""),
                )
                return Attempt.Done(Result.SENT)
            }

            is AppResult.Failure -> {
                val error = published.error
                val service = error as? DomainError.Service
                // CAPABILITY_REQUIRED rows are the ones drainDrawings replays on later drains.
                if (service?.code == "REVISION_FORMAT_UNSUPPORTED") {
                    mark(row, PendingState.BLOCKED, failure = PendingFailure.CAPABILITY_REQUIRED)
                    return Attempt.Done(Result.BLOCKED)
                }
                // A 409 is checked before failure's mapping, so it leads to a re-read rather than
                // a CONFLICT requeue.
                if (service != null && service.status == 409) return Attempt.Moved(error)
                val occasionRefused = service != null && service.status == 403 &&
                    (service.code == "ROOM_MISMATCH" || service.code == "NOT_A_PARTICIPANT")
                // After restamping, both fields are null. A second ROOM_MISMATCH or
                // NOT_A_PARTICIPANT reply therefore reaches failure, where its 403 parks the row
                // as REJECTED.
                if (occasionRefused && (row.roomId != null || row.liveSessionId != null)) {
                    log("Outbox send refused its live occasion; sending the drawing without it")
                    val restamped = row.copy(roomId = null, liveSessionId = null)
                    dao.upsert(restamped)
                    return Attempt.Restamped(restamped)
                }
                if (captured.isNotEmpty()) {
                    val status = service?.status
                    // A refusal here is any 4xx except 408 and 429, and excludes authentication
                    // failures, which instead wait for a sign-in.
                    val refused = status != null && status in 400..499 && status != 408 && status != 429 &&
                        !isAuthenticationFailure(error)
                    if (refused) {
                        log("Outbox send refused with a discussion attached; sending the drawing alone")
                        comments.release(row.pendingId)
                        // The next pass publishes again after the row's comments have been
                        // released, and the Moved counter is reset.
                        return Attempt.More
                    }
                }
                return Attempt.Done(failure(row, error))
            }
        }
    }

    /**
     * Branch order matters: Offline and authentication come first, and 409, 408 and 429 are
     * checked before the generic 4xx rule so they requeue rather than block. Storage and Malformed
     * errors are reached only when there is no 4xx status. The attempt cap applies only to the
     * remaining transport errors: a row on its fifth send is parked as STUCK.
     */
    private suspend fun failure(row: PendingRevisionEntity, e: DomainError): Result {
        val status = (e as? DomainError.Service)?.status
        log("Outbox send failed: error=${e::class.simpleName}, httpStatus=$status, code=${(e as? DomainError.Service)?.code}")
        return when {
            e is DomainError.Offline -> {
                mark(row, PendingState.QUEUED, failure = PendingFailure.OFFLINE)
                Result.RETRY
            }

            // A sign-in may repair this; the row waits queued.
            isAuthenticationFailure(e) -> {
                mark(row, PendingState.QUEUED, failure = PendingFailure.OFFLINE)
                Result.WAITING
            }

            status == 409 || status == 408 || status == 429 -> {
                mark(row, PendingState.QUEUED, failure = PendingFailure.CONFLICT)
                Result.RETRY
            }

            // Any other 4xx is a deliberate refusal; replaying it unchanged cannot succeed.
            status != null && status in 400..499 -> {
                mark(row, PendingState.BLOCKED, failure = PendingFailure.REJECTED)
                Result.BLOCKED
            }

            // A decode or file failure is about this device, so another attempt would fail the same way.
            e is DomainError.Storage || e is DomainError.Malformed -> {
                mark(row, PendingState.BLOCKED, failure = PendingFailure.DEVICE)
                Result.BLOCKED
            }

            row.attempts >= MAX_TRANSPORT_ATTEMPTS -> {
                mark(row, PendingState.BLOCKED, failure = PendingFailure.STUCK)
                Result.BLOCKED
            }

            else -> {
                mark(row, PendingState.QUEUED, failure = PendingFailure.OFFLINE)
                Result.RETRY
            }
        }
    }

    /**
     * A PendingFailure is stored by name, any other value through toString, and null clears
     * lastFailure; updatedAt takes the wall clock on every call.
     */
    private suspend fun mark(
        row: PendingRevisionEntity,
        state: PendingState,
        failure: Any?,
    ) {
        dao.upsert(
            row.copy(
                state = state.name,
                lastFailure = when (failure) {
                    null -> null
                    is PendingFailure -> failure.name
                    else -> failure.toString()
                },
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    private companion object {
        private fun log(line: String) {
            // Writes to standard output with a fixed prefix.
            println("DoodleOutbox: $line")
        }

        /** Finite, so a broken row cannot loop for ever. */
        private const val MAX_TRANSPORT_ATTEMPTS = 5
    }
}

/**
 * Whether the first [count] marks still fit one revision, in order: the encoder's own verdict (the
 * same bytes a send would emit), capped at 2 MiB.
 */
private fun takeWithinLimitsFits(marks: List<Mark>, ratio: CanvasAspectRatio, count: Int): Boolean {
    // count must lie between 0 and marks.size; head is a view, not a copy.
    val head = marks.subList(0, count)
    val bytes = RevisionCodec.encode(ratio, head.strokes(), head.stickers(), head.order(), head.fills(), head.styles(), false)
    // An encoder result of null counts as not fitting.
    return bytes != null && bytes.size <= 2097152
}
