package app.pritanix.feature.live

import app.pritanix.domain.live.SessionCanvas

/** Updates one peer's canvas entry.
 *
 *  Kind 0 clears the hand-over flag of a handed-over entry. Other kinds
 *  drop the entry's in-progress strokes: the peer is removed when no
 *  completed marks remain, otherwise it is kept and flagged as handed
 *  over. */
internal class PeerCanvasUpdate(
    private val peer: PeerLink,
    private val kind: Byte,
) : (SessionCanvas) -> SessionCanvas {
    override fun invoke(canvas: SessionCanvas): SessionCanvas {
        var next = canvas
        val entry = canvas.byPeer[peer.peer.deviceId]
        when (kind.toInt()) {
            0 -> {
                // With no entry, or one not handed over, the same canvas instance is returned
                // unchanged.
                if (entry != null && entry.handedOver) {
                    next = SessionCanvas(
                        canvas.byPeer + (peer.peer.deviceId to entry.copy(handedOver = false))
                    )
                }
            }
            else -> {
                if (entry != null) {
                    // In-progress strokes are discarded, not moved into completed marks.
                    val migrated = entry.strokes.copy(inProgress = emptyList())
                    next = SessionCanvas(
                        if (migrated.completedMarks.isEmpty()) {
                            // With no completed marks left, the peer is removed rather than kept
                            // as an empty entry.
                            canvas.byPeer - peer.peer.deviceId
                        } else {
                            canvas.byPeer +
                                (peer.peer.deviceId to entry.copy(strokes = migrated, handedOver = true))
                        },
                    )
                }
            }
        }
        return next
    }
}
