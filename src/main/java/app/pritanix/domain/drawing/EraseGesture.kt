package app.pritanix.domain.drawing

/** Everything one erase drag changed, so undoing it takes a single step not one per stroke. */
data class EraseGesture(
    val before: List<Mark>,
    val liveSessionId: String?,
    val roomId: String?,
    val removedIds: Set<String>,
    /** The remembered answers before, as in [DraftEdit.Erased]. */
    val dismissedIds: Set<String>,
)
