package app.pritanix.domain.live

import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.Stroke

/**
 * The canvas the session is painting: one record of strokes per peer.
 */
data class SessionCanvas(val byPeer: Map<String, PeerStrokes>) {

    /** The empty canvas, before anyone is here. */
    constructor() : this(byPeer = emptyMap())

    /** The peers' strokes in a stable order: the order they joined in (the map's insertion order). */
    val ordered: List<PeerStrokes> get() = byPeer.values.toList()

    /** Every peer's finished marks, in order. */
    val completedMarks: List<Mark>
        get() = ordered.flatMap { peer -> peer.strokes.completedMarks }

    /** The finished marks of the peers that have handed over. */
    val handedOverMarks: List<Mark>
        get() = ordered.filter { peer -> peer.handedOver }.flatMap { peer -> peer.strokes.completedMarks }

    /** What every peer is drawing now, in order. */
    val inProgress: List<Stroke>
        get() = ordered.flatMap { peer -> peer.strokes.inProgress }

    /**
     * This canvas with [peerId] forgotten.
     */
    fun forget(peerId: String): SessionCanvas {
        // An unknown peer returns this same canvas unchanged, so forgetting twice, or forgetting
        // someone never seen, is harmless.
        val peer = byPeer[peerId] ?: return this
        // Strokes still in hand are dropped.
        val strokes = peer.strokes.copy(inProgress = emptyList())
        // Only the emptiness of finished marks decides removal. A kept peer keeps its handedOver
        // flag and joinedAt place, so its marks still appear in completedMarks and handedOverMarks
        // in the same order.
        return if (strokes.completedMarks.isEmpty()) {
            // Nothing finished is left, so the peer is removed entirely.
            SessionCanvas(byPeer - peerId)
        } else {
            // Finished marks are kept.
            SessionCanvas(byPeer + (peerId to peer.copy(strokes = strokes)))
        }
    }
}
