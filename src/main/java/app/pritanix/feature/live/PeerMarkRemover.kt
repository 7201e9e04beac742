package app.pritanix.feature.live

import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.live.PeerStrokes
import app.pritanix.domain.live.SessionCanvas

/** Drops the restyle (kind 0) or fill (other kinds) mark with [targetId]
 *  from [peer]'s completed marks, then drops every peer left with neither
 *  in-progress nor completed strokes. */
internal class PeerMarkRemover(
    private val peer: PeerLink,
    private val targetId: String,
    private val kind: Byte, // 0 = restyle, other = fill
) : (SessionCanvas) -> SessionCanvas {
    override fun invoke(canvas: SessionCanvas): SessionCanvas {
        // Any peer, not only the targeted one, is dropped here if it has neither in-progress
        // strokes nor completed marks.
        val byPeer = canvas.byPeer.mapNotNull { (deviceId, peerStrokes) ->
            var next = if (deviceId != peer.peer.deviceId) {
                peerStrokes
            } else {
                // Every completed mark with a matching id is removed, so duplicates go together;
                // no match leaves the list as it was.
                val kept = peerStrokes.strokes.completedMarks.filterNot { mark ->
                    when (kind.toInt()) {
                        0 -> mark is Mark.Restyle && mark.edit.editId == targetId
                        else -> mark is Mark.Fill && mark.fill.fillId == targetId
                    }
                }
                // Only the completed marks change; the hand-over flag is kept.
                peerStrokes.copy(
                    strokes = peerStrokes.strokes.copy(completedMarks = kept),
                )
            }
            if (next.strokes.inProgress.isEmpty() && next.strokes.completedMarks.isEmpty()) {
                null
            } else {
                deviceId to next
            }
        }.toMap()
        // The result is a new canvas; the input canvas is not modified.
        return SessionCanvas(byPeer)
    }
}
