package app.pritanix.domain.live

/**
 * The strokes one peer has drawn, as learned from that peer's signals.
 *
 * [handedOver] marks whether the peer has handed its marks over.
 */
data class PeerStrokes(
    val peer: PeerIdentity,
    val strokes: RemoteStrokes,
    val handedOver: Boolean,
) {
    /** A peer with no strokes yet, not handed over. */
    constructor(identity: PeerIdentity) : this(
        peer = identity,
        strokes = RemoteStrokes(inProgress = emptyList(), completedMarks = emptyList()),
        handedOver = false,
    )
}
