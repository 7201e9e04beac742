package app.pritanix.domain.drawing

/** One reversible change. */
sealed interface DraftEdit {
    data class Added(val mark: Mark) : DraftEdit

    /**
     * Keeps the session, room and remembered answers so undo restores them together.
     */
    data class Erased(
        val removed: List<IndexedValue<Mark>>,
        val liveSessionId: String?,
        val roomId: String?,
        /** The remembered answers before this erase. */
        val dismissed: Set<String>,
    ) : DraftEdit

    data class Changed(val before: Mark, val after: Mark) : DraftEdit

    /** Several edits undone as one move, not N. */
    data class Grouped(val edits: List<DraftEdit>) : DraftEdit
}
