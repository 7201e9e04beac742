/*
 * Carries out one canvas action on a CanvasViewModel, chosen by a byte code. Undo, redo, clear and
 * post change the drawing, while the other codes return a model value or play a cue. Undo, clear
 * and redo share one shape: they do nothing while a post is in flight, rewrite the draft inside
 * one atomic update of the model's state flow, then play a cue only if the draft changed. After
 * that they count the action, hand both snapshots to MaskEdge.sharePendingChange and persist. Post
 * leaves delivery to the model's send methods and either resets the canvas at once or sets
 * posting, which blocks undo, clear and redo.
 */
package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import app.pritanix.domain.drawing.ClearedContribution
import app.pritanix.domain.drawing.DraftEdit
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.normalized
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
import app.pritanix.domain.drawing.styles
import app.pritanix.domain.feedback.Cue
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Implements a zero-argument function type, so an instance can be passed wherever a () -> Any? is
 * expected; it holds only the model and the code, and reads the model's state afresh on every
 * call.
 */
internal class CanvasViewModelAction(
    private val model: CanvasViewModel,
    /** Which of the canvas actions this invocation performs. */
    private val action: Byte,
) : () -> Any? {
    override operator fun invoke(): Any? {
        // Codes 0 to 6 are matched explicitly; every other byte value falls through to the redo
        // branch.
        when (action) {
            0.toByte() -> {
                // Undo: steps the newest history entry back onto the redo log.
                val uiState = model._uiState
                // posting is set by the post branch below when it sends through sendNote; while it
                // holds, undo is ignored entirely, usage count included.
                if (!uiState.value.posting) {
                    // A placed sticker being edited is reopened once the undo is done.
                    val reopen = uiState.value.activeSticker?.takeIf { it.shape != null }?.stickerId
                    // A live gesture in hand isn't in the history — lay it down first.
                    model.putDownInHand()
                    // MutableStateFlow.update may run its lambda more than once if another writer
                    // races it, so these are reassigned on each attempt and end up holding the
                    // snapshots from the attempt that was committed.
                    lateinit var before: DrawingDraft
                    lateinit var after: DrawingDraft
                    uiState.update { snap ->
                        before = snap.draft
                        // Both logs are read from the draft after closeErase, not from the raw
                        // snapshot.
                        var draft = before.closeErase()
                        val redoLog = draft.redoLog
                        val history = draft.history
                        // With an empty history the draft stays as closeErase returned it; the
                        // update still commits, and the count and persist below still run.
                        val last = history.lastOrNull()
                        if (last != null) {
                            // Each case pops the newest entry off the history and appends that
                            // same entry to the redo log, so redo can replay it.
                            draft = when (last) {
                                is DraftEdit.Added -> draft.withSequence(draft.sequence.filter { it.id != last.mark.id })
                                    .copy(undoLog = history.dropLast(1), redoLog = redoLog + last)
                                is DraftEdit.Erased -> {
                                    val sequence = draft.sequence
                                    // Ids already on the canvas are collected so a removed mark
                                    // that is still present is not inserted a second time.
                                    val present = sequence.map { it.id }.toSet()
                                    val restored = ArrayList<Mark>(sequence)
                                    // Erased marks go back at their old positions, lowest index first.
                                    for ((index, mark) in last.removed.sortedBy { it.index }) {
                                        if (mark.id !in present) {
                                            // Example: sequence [A, C] with removed {1: B, 3: D}
                                            // inserts B at 1 giving [A, B, C], then D at min(3, 3)
                                            // giving [A, B, C, D]; an index past the end lands at
                                            // the end.
                                            restored.add(index.coerceAtMost(restored.size), mark)
                                        }
                                    }
                                    // Undoing an erase also restores the session and room it was
                                    // recorded under, and takes its dismissed entries back out of
                                    // the draft.
                                    draft.withSequence(restored).copy(
                                        liveSessionId = last.liveSessionId,
                                        roomId = last.roomId,
                                        undoLog = history.dropLast(1),
                                        redoLog = redoLog + last,
                                        dismissed = draft.dismissed - last.dismissed,
                                    )
                                }
                                is DraftEdit.Changed -> draft.swapped(last.before)
                                    .copy(undoLog = history.dropLast(1), redoLog = redoLog + last)
                                is DraftEdit.Grouped -> {
                                    // Undone in reverse of the order they were made.
                                    for (member in last.edits.asReversed()) {
                                        // Only Added and Changed members are reverted; members of
                                        // any other kind are passed over.
                                        if (member is DraftEdit.Added) {
                                            draft = draft.withSequence(draft.sequence.filter { it.id != member.mark.id })
                                        } else if (member is DraftEdit.Changed) {
                                            draft = draft.swapped(member.before)
                                        }
                                    }
                                    // The whole group moves to the redo log as one entry, so a
                                    // single redo replays all of its members.
                                    draft.copy(undoLog = history.dropLast(1), redoLog = redoLog + last)
                                }
                            }
                        }
                        after = draft
                        snap.copy(draft = draft)
                    }
                    // The cue depends on a real change, but the usage count below is recorded on
                    // every undo that was not blocked by posting.
                    if (before != after) model.feedback.play(Cue.UNDONE)
                    model.usage.recorder.count("undo")
                    MaskEdge.sharePendingChange(model.live, before, after)
                    model.persist()
                    if (reopen != null) model.editSticker(reopen)
                }
            }
            // Getter codes return the model value straight away instead of reaching the final
            // return of Unit.
            1.toByte() -> return model.gestureWidth
            2.toByte() -> {
                // Plays the erase cue only; the draft is not touched here.
                model.feedback.play(Cue.MARK_ERASED)
            }
            3.toByte() -> return model.authorUserId
            4.toByte() -> return model.authorDeviceId
            5.toByte() -> {
                // Post: only when there is something to send and no gesture is in progress.
                val uiState = model._uiState
                // inProgress must be empty so no gesture is cut off; a sticker still being placed
                // is committed first, as words if writing is set, otherwise as a sticker.
                if (uiState.value.canPost && model.inProgress.isEmpty()) {
                    if (uiState.value.activeSticker != null) {
                        if (uiState.value.writing != null) model.putDownWords() else model.applySticker()
                    }
                    // State is read again after the sticker step, so canPost is checked on what
                    // that step leaves and the posted snapshot includes it.
                    val posted = uiState.value
                    val canPost = posted.canPost
                    val note = posted.note
                    if (canPost) {
                        val conversationId = posted.conversationId
                        val liveNote = model.liveNote
                        val usage = model.usage
                        // firstSend is true only when neither an existing note nor a live note is
                        // attached, and only then are the created count and timestamp recorded.
                        val firstSend = note == null && liveNote == null
                        usage.recorder.count("notes_posted")
                        if (firstSend) {
                            usage.recorder.count("notes_created")
                            val now = usage.now()
                            usage.recorder.update { it["last_note_created_at"] = now }
                        }
                        model.feedback.play(Cue.POST_SENT)
                        // The handed-off path also needs a conversation and no peer user. For
                        // example, a new note in a conversation with peerUserId null is handed
                        // off, while one with a peer or an existing note goes through sendNote.
                        if (note == null && conversationId != null && posted.peerUserId == null && liveNote == null) {
                            // The canvas hands its marks over; delivery must outlive the screen.
                            model.handedOff = true
                            // The key is read before launching, so the coroutine uses its value at
                            // this moment rather than reading the model later.
                            val draftKey = model.draftKey
                            // With NonCancellable as the context, the launched job is not a child
                            // of the scope's job, so cancelling viewModelScope does not cancel the
                            // send.
                            model.viewModelScope.launch(NonCancellable) {
                                model.sendDraft(draftKey, conversationId, posted)
                            }
                            // The canvas is reset to default brushes at once, without waiting for
                            // the send, and postGeneration goes up by one, e.g. 4 becomes 5.
                            uiState.update {
                                CanvasViewModel.withDefaultBrushes(it.copy(postGeneration = it.postGeneration + 1))
                            }
                        } else {
                            // posting goes true and any previous error is cleared before the send
                            // starts, so undo, clear and redo are ignored meanwhile.
                            uiState.update { it.copy(posting = true, postError = null, postFailed = false) }
                            model.viewModelScope.launch {
                                model.sendNote(posted, liveNote)
                            }
                        }
                    }
                }
            }
            6.toByte() -> {
                // Clear: moves everything not yet sealed into `cleared`, where redo can bring it back.
                val uiState = model._uiState
                val feedback = model.feedback
                // Like undo, clear is skipped entirely while posting, including its cues and
                // count.
                if (!uiState.value.posting) {
                    lateinit var before: DrawingDraft
                    lateinit var after: DrawingDraft
                    uiState.update { snap ->
                        before = snap.draft
                        var draft = before.closeErase()
                        val sealed = draft.sealed
                        // With sealed ids, sealed marks stay and the rest is cut from the
                        // sequence; without them, the pending lists are emptied wholesale.
                        if (sealed.isNotEmpty()) {
                            val kept = ArrayList<Mark>()
                            val removed = ArrayList<Mark>()
                            for (mark in draft.sequence) {
                                // Example: sequence [A, B, C] with sealed {A} gives kept [A] and
                                // removed [B, C].
                                if (mark.id in sealed) kept.add(mark) else removed.add(mark)
                            }
                            // If every mark is sealed, nothing changes, logs included, so the
                            // cleared cue below does not play.
                            if (removed.isNotEmpty()) {
                                // Undo and redo logs are wiped, so after a clear only the cleared
                                // pool can be brought back, through the redo branch.
                                draft = draft.withSequence(kept).copy(
                                    undoLog = emptyList(),
                                    redoLog = emptyList(),
                                    cleared = ClearedContribution(
                                        strokes(removed), stickers(removed), order(removed),
                                        draft.liveSessionId, draft.roomId, fills(removed), styles(removed),
                                    ),
                                )
                            }
                        } else if (draft.pending.isNotEmpty() || draft.pendingStickers.isNotEmpty() ||
                            draft.pendingFills.isNotEmpty() || draft.pendingStyles.isNotEmpty()
                        ) {
                            // Session and room are dropped from the draft but kept inside the
                            // cleared pool, where redo reads them back.
                            draft = draft.copy(
                                liveSessionId = null,
                                roomId = null,
                                pending = emptyList(),
                                pendingStickers = emptyList(),
                                pendingFills = emptyList(),
                                pendingStyles = emptyList(),
                                pendingOrder = emptyList(),
                                undoLog = emptyList(),
                                redoLog = emptyList(),
                                cleared = ClearedContribution(
                                    draft.pending, draft.pendingStickers, draft.edits,
                                    draft.liveSessionId, draft.roomId, draft.pendingFills, draft.pendingStyles,
                                ),
                            )
                        }
                        after = draft
                        snap.copy(draft = draft)
                    }
                    // The building cue is stopped whether or not anything was cleared.
                    feedback.stop(Cue.CLEAR_BUILDING)
                    if (before != after) feedback.play(Cue.CLEARED)
                    model.usage.recorder.count("clear")
                    MaskEdge.sharePendingChange(model.live, before, after)
                    model.persist()
                }
            }
            else -> {
                // Redo: brings back a cleared pool first, otherwise re-applies the newest redo log entry.
                val uiState = model._uiState
                if (!uiState.value.posting) {
                    // A placed sticker being edited is reopened once the redo is done.
                    val reopen = uiState.value.activeSticker?.takeIf { it.shape != null }?.stickerId
                    // A live gesture in hand isn't in the history — lay it down first.
                    model.putDownInHand()
                    lateinit var before: DrawingDraft
                    lateinit var after: DrawingDraft
                    uiState.update { snap ->
                        before = snap.draft
                        var draft = before.closeErase()
                        val redoLog = draft.redoLog
                        val cleared = draft.cleared
                        // A cleared pool takes priority, and while it exists no redo entry is
                        // replayed. Its lists are appended after what is pending now, its session
                        // and room win only when non-null, and the undo log is emptied.
                        if (cleared != null) {
                            draft = draft.copy(
                                liveSessionId = cleared.liveSessionId ?: draft.liveSessionId,
                                roomId = cleared.roomId ?: draft.roomId,
                                pending = draft.pending + cleared.strokes,
                                pendingStickers = draft.pendingStickers + cleared.stickers,
                                pendingFills = draft.pendingFills + cleared.fills,
                                pendingStyles = draft.pendingStyles + cleared.styles,
                                pendingOrder = draft.edits + cleared.order,
                                undoLog = emptyList(),
                                cleared = null,
                            )
                        } else {
                            val last = redoLog.lastOrNull()
                            if (last != null) {
                                val remaining = redoLog.dropLast(1)
                                draft = when (last) {
                                    is DraftEdit.Added -> draft.withSequence(draft.sequence + last.mark)
                                        .copy(undoLog = draft.history + last, redoLog = remaining)
                                    is DraftEdit.Erased -> {
                                        // Redoing an erase removes the same marks again, matched
                                        // by id.
                                        val reErased = last.removed.map { it.value.id }.toSet()
                                        val trimmed = draft.withSequence(draft.sequence.filter { it.id !in reErased })
                                            .forgettingOccasionIfEmpty()
                                        // Here the undo log is rebuilt through normalized against
                                        // the trimmed sequence, while the other cases append to
                                        // history directly; the erase's dismissed entries are
                                        // added back.
                                        trimmed.copy(undoLog = normalized(draft.undoLog + last, trimmed.sequence))
                                            .copy(redoLog = remaining, dismissed = draft.dismissed + last.dismissed)
                                    }
                                    is DraftEdit.Changed -> draft.swapped(last.after)
                                        .copy(undoLog = draft.history + last, redoLog = remaining)
                                    is DraftEdit.Grouped -> {
                                        // Replayed in the order they were made.
                                        var replayed = draft
                                        // Only Added and Changed members are replayed, in the same
                                        // kinds the undo branch reverts; Added marks go on the end
                                        // of the sequence.
                                        for (member in last.edits) {
                                            if (member is DraftEdit.Added) {
                                                replayed = replayed.withSequence(replayed.sequence + member.mark)
                                                continue
                                            }
                                            if (member is DraftEdit.Changed) {
                                                replayed = replayed.swapped(member.after)
                                            }
                                        }
                                        replayed.copy(undoLog = draft.history + last, redoLog = remaining)
                                    }
                                }
                            }
                        }
                        after = draft
                        snap.copy(draft = draft)
                    }
                    // As with undo, the cue needs a real change while the count, share and persist
                    // always run.
                    if (before != after) model.feedback.play(Cue.REDONE)
                    model.usage.recorder.count("redo")
                    MaskEdge.sharePendingChange(model.live, before, after)
                    model.persist()
                    // The sticker is reopened only after persist, so editing resumes on the saved
                    // draft.
                    if (reopen != null) model.editSticker(reopen)
                }
            }
        }
        // Reached by every branch that does not return a value, including an undo, clear or redo
        // skipped while posting.
        return Unit
    }
}
