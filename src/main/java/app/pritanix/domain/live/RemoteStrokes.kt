package app.pritanix.domain.live

import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.Stroke

/**
 * The marks received from a peer, ready to draw: the strokes still in hand, and every
 * finished mark.
 */
data class RemoteStrokes(
    val inProgress: List<Stroke>,
    val completedMarks: List<Mark>,
) {
    /**
     * The same strokes with [strokeId] removed, both from the strokes in hand and from
     * the ink marks made of that stroke.
     */
    fun drop(strokeId: String): RemoteStrokes = RemoteStrokes(
        inProgress = inProgress.filter { it.strokeId != strokeId },
        completedMarks = completedMarks.filter { mark -> (mark as? Mark.Ink)?.stroke?.strokeId != strokeId },
    )
}
