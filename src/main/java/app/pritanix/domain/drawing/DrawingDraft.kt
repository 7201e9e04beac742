package app.pritanix.domain.drawing

import app.pritanix.domain.photo.CanvasBackground

/**
 * A drawing in progress: work fixed at earlier saves, pending work in the order it was made,
 * and the logs that undo and redo it.
 */
data class DrawingDraft(
    val background: CanvasBackground = CanvasBackground.Blank,
    val liveSessionId: String? = null,
    val roomId: String? = null,
    /** Strokes established earlier. */
    val committed: List<Stroke> = emptyList(),
    val pending: List<Stroke> = emptyList(),
    /** Stickers fixed at an earlier save, laid in the place given by [committedOrder]. */
    val committedStickers: List<Sticker> = emptyList(),
    val committedOrder: List<EditKind> = emptyList(),
    val pendingStickers: List<Sticker> = emptyList(),
    /** Fills fixed at an earlier save. */
    val committedFills: List<RegionFill> = emptyList(),
    val pendingFills: List<RegionFill> = emptyList(),
    /** Changes to marks fixed at an earlier save. */
    val committedStyles: List<StyleEdit> = emptyList(),
    val pendingStyles: List<StyleEdit> = emptyList(),
    /** The order in which pending marks were laid. */
    val editOrder: List<EditKind> = emptyList(),
    /** What can be undone, oldest first: each mark laid, each change made, each erase finished. */
    val undoLog: List<DraftEdit> = emptyList(),
    val redoLog: List<DraftEdit> = emptyList(),
    /** The erase in progress, opened by [beginErase] and finished by [endErase]; null otherwise. */
    val erasing: EraseGesture? = null,
    /** What a Clear hid, if anything. Null when nothing was cleared. */
    val cleared: ClearedContribution? = null,
    /** Ids dismissed so far. */
    val dismissed: Set<String> = emptySet(),
    /** Ids of marks already saved; they are left out of [history] and of [hasUnsavedWork]. */
    val sealed: Set<String> = emptySet(),
) {
    /** The pending marks in the order they were made. */
    val sequence: List<Mark> get() = marksOf(
        pending, pendingStickers, edits, pendingFills, pendingStyles,
    )

    /** The committed marks followed by the pending [sequence]. */
    val visibleMarks: List<Mark> get() = marksOf(
        committed, committedStickers, committedOrder, committedFills, committedStyles,
    ) + sequence

    /**
     * The order pending marks were made in. When it was never recorded, the kinds follow one
     * another: strokes, stickers, fills, then styles.
     */
    val edits: List<EditKind> get() =
        editOrder.ifEmpty {
            // With no recorded order, the kinds are laid out in fixed groups. Two strokes and one
            // sticker give STROKE, STROKE, STICKER. An empty order with nothing pending yields an
            // empty list.
            List(pending.size) { EditKind.STROKE } +
                List(pendingStickers.size) { EditKind.STICKER } +
                List(pendingFills.size) { EditKind.FILL } +
                List(pendingStyles.size) { EditKind.STYLE }
        }

    /** Appends a mark and records it for undo. */
    fun added(mark: Mark): DrawingDraft =
        withSequence(sequence + mark).copy(
            undoLog = history + DraftEdit.Added(mark),
            redoLog = emptyList(),
            cleared = null,
        )

    /** Opens an erase if there is not one already. */
    fun beginErase(): DrawingDraft =
        if (erasing != null) this
        else copy(erasing = EraseGesture(sequence, liveSessionId, roomId, emptySet(), emptySet()))

    /**
     * Replaces the mark with the sticker's id, keeping its place, and records the change so
     * it can be put back the way it was.
     */
    fun change(sticker: Sticker): DrawingDraft {
        // Any open erase is finished first, so its entry lands in the undo log before the change
        // entry.
        val base = closeErase()
        val next = Mark.Image(sticker)
        // An id with no pending mark changes nothing. Any erase that was open is still closed.
        val before = base.sequence.firstOrNull { it.id == next.id } ?: return base
        // Replacing a mark with an identical one records no entry and keeps the redo log.
        if (before == next) return base
        return base.withSequence(
            base.sequence.map { if (it.id == next.id) next else it },
        ).copy(
            undoLog = base.history + DraftEdit.Changed(before, next),
            redoLog = emptyList(),
            cleared = null,
        )
    }

    /** Finishes an erase in progress, if any. */
    fun closeErase(): DrawingDraft =
        if (erasing == null) this else endErase()

    /** Adds ids to [dismissed], inside an erase so that its entry carries them. */
    fun dismiss(ids: Set<String>): DrawingDraft {
        // Only ids not yet dismissed count. If none are new, no erase is opened and the redo log
        // is kept.
        val fresh = ids - dismissed
        if (fresh.isEmpty()) return this
        // Outside an erase, the dismissal is wrapped in a one-off erase so it gets its own undo
        // entry. The recursive call sees an open erase and records the ids there.
        val open = erasing ?: return beginErase().dismiss(fresh).endErase()
        return copy(
            dismissed = dismissed + fresh,
            erasing = open.copy(dismissedIds = open.dismissedIds + fresh),
            redoLog = emptyList(),
            cleared = null,
        )
    }

    /** Finishes an erase in progress, if any, and records it for undo. */
    fun endErase(): DrawingDraft {
        val open = erasing ?: return this
        val dismissedIds = open.dismissedIds
        // Only marks the erase actually took off the pending work are recorded.
        val owned = pending.map { it.strokeId }.toSet() +
            pendingStickers.map { it.stickerId } +
            pendingFills.map { it.fillId } +
            pendingStyles.map { it.editId }
        // Each removed mark keeps its index in the snapshot taken at beginErase, so an undo can
        // put it back in its old place rather than at the end.
        val removed = open.before
            .withIndex()
            .filter { it.value.id in open.removedIds && it.value.id !in owned }
        // A drag that removed nothing and dismissed nothing records nothing.
        if (removed.isEmpty() && dismissedIds.isEmpty()) return copy(erasing = null)
        return copy(
            undoLog = normalized(
                undoLog + DraftEdit.Erased(
                    removed,
                    open.liveSessionId,
                    open.roomId,
                    dismissedIds,
                ),
                sequence,
            ),
            erasing = null,
        )
    }

    /** Takes the pending marks with these ids out of the sequence. */
    fun removeMarks(ids: Set<String>): DrawingDraft {
        // Outside an erase, the removal is wrapped in a one-off erase and becomes a single undo
        // entry.
        if (erasing == null) return beginErase().removeMarks(ids).endErase()
        val mine = (pending.map { it.strokeId } +
            pendingStickers.map { it.stickerId } +
            pendingFills.map { it.fillId } +
            pendingStyles.map { it.editId }).toSet()
        // Ids that are not pending are dropped, so committed marks and unknown ids are never taken
        // out.
        return removing(ids.filterTo(mutableSetOf()) { it in mine })
    }

    /** Takes the pending stickers with these ids out of the sequence. */
    fun removeStickers(ids: Set<String>): DrawingDraft {
        if (erasing == null) return beginErase().removeStickers(ids).endErase()
        val mine = pendingStickers.map { it.stickerId }
        return removing(mine.filter { it in ids }.toSet())
    }

    fun removing(ids: Set<String>): DrawingDraft {
        // An empty set returns the draft untouched, so the redo log and cleared state survive.
        if (ids.isEmpty()) return this
        // Removing the last pending mark also drops the live session and room.
        return withSequence(sequence.filterNot { it.id in ids })
            .forgettingOccasionIfEmpty()
            .copy(
                redoLog = emptyList(),
                erasing = erasing?.let { it.copy(removedIds = it.removedIds + ids) },
                cleared = null,
            )
    }

    /**
     * Sets the picture behind the work. Only offered while no stroke, sticker or fill has been
     * laid, pending or committed; otherwise null.
     */
    fun withBackground(next: CanvasBackground): DrawingDraft? =
        if (
            pending.isEmpty() && committed.isEmpty() &&
            pendingStickers.isEmpty() && committedStickers.isEmpty() &&
            pendingFills.isEmpty() && committedFills.isEmpty()
        ) copy(background = next) else null

    /** Replaces the pending marks and their order with [next]. */
    fun withSequence(next: List<Mark>): DrawingDraft = copy(
        pending = next.strokes(),
        pendingStickers = next.stickers(),
        pendingFills = next.fills(),
        pendingStyles = next.styles(),
        editOrder = next.order(),
    )

    /** Replaces a mark in place, keeping its position and its id. */
    fun swapped(next: Mark): DrawingDraft =
        withSequence(sequence.map { if (it.id == next.id) next else it })

    /** Whether any pending work is not yet sealed. */
    val hasUnsavedWork: Boolean get() =
        if (sealed.isEmpty()) {
            pending.isNotEmpty() || pendingStickers.isNotEmpty() ||
                pendingFills.isNotEmpty() || pendingStyles.isNotEmpty()
        } else {
            // Sealed marks are skipped. With pending stroke ids a and b and only a sealed, this is
            // true because of b.
            pending.any { it.strokeId !in sealed } ||
                pendingStickers.any { it.stickerId !in sealed } ||
                pendingFills.any { it.fillId !in sealed } ||
                pendingStyles.any { it.editId !in sealed }
        }

    /** [undoLog] normalized against the pending marks that are not sealed. */
    val history: List<DraftEdit> get() {
        // The id filter is skipped when nothing is sealed.
        val live = if (sealed.isEmpty()) sequence else sequence.filterNot { it.id in sealed }
        return normalized(undoLog, live)
    }

    /**
     * Only added strokes count here. Redo entries for stickers, fills, changes or erases are left
     * out.
     */
    val redoable: List<Stroke> get() =
        redoLog.mapNotNull { (it as? DraftEdit.Added)?.mark as? Mark.Ink }.map { it.stroke }

    /** Drops the live session and room once no pending work is left. */
    fun forgettingOccasionIfEmpty(): DrawingDraft =
        if (pending.isEmpty() && pendingStickers.isEmpty() && pendingFills.isEmpty() && pendingStyles.isEmpty()) {
            // Session and room are cleared only when all four pending lists are empty.
            copy(liveSessionId = null, roomId = null)
        } else {
            this
        }
}

/**
 * Drops the edits that refer to marks found neither in [originalContent] nor among the erased
 * marks, and puts an addition in front for every mark of the content that no remaining edit adds,
 * so replaying the list rebuilds the content before any kept edit. Content [a, b] with edits
 * [Added(b), Changed to c], where c is neither in the content nor erased, gives [Added(a), Added(b)].
 */
fun normalized(edits: List<DraftEdit>, originalContent: List<Mark>): List<DraftEdit> {
    // Duplicate ids in the content count once.
    val knownIds = originalContent.map { it.id }.toSet()
    // Only top-level erasures count; one nested in a group does not add its marks here.
    val erasedContent = edits.filterIsInstance<DraftEdit.Erased>().flatMap { it.removed }.map { it.value.id }.toSet()

    // An addition or a change is valid when its mark is known or erased (for a change, only the
    // mark after it); an erasure always is; a group is when any of its edits is, so never when empty.
    fun valid(edit: DraftEdit): Boolean = when (edit) {
        is DraftEdit.Added -> edit.mark.id in knownIds || edit.mark.id in erasedContent
        is DraftEdit.Erased -> true
        is DraftEdit.Changed -> edit.after.id in knownIds || edit.after.id in erasedContent
        is DraftEdit.Grouped -> edit.edits.any { valid(it) }
    }

    val validEdits = edits.mapNotNull { edit ->
        if (edit is DraftEdit.Grouped) {
            // A group keeps only its valid members, and is dropped when none is left.
            edit.edits.filter { valid(it) }.takeIf { it.isNotEmpty() }?.let { DraftEdit.Grouped(it) }
        } else {
            edit.takeIf { valid(it) }
        }
    }
    // Only additions at the top level or directly inside a group count as adding a mark.
    val addedIds = validEdits.flatMap { edit ->
        when (edit) {
            is DraftEdit.Added -> listOf(edit.mark.id)
            is DraftEdit.Grouped -> edit.edits.filterIsInstance<DraftEdit.Added>().map { it.mark.id }
            else -> emptyList()
        }
    }.toSet()
    // Missing marks follow content order.
    val additions = originalContent.filter { it.id !in addedIds }.map { DraftEdit.Added(it) }
    return additions + validEdits
}
