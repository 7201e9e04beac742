package app.pritanix.feature.live

/** What a [WebRtcConnection] reports: frames from the peer, link state, and ICE gathering. */
internal sealed interface PeerSignal {
    /** A frame received on the data channel. */
    class Frame(val bytes: ByteArray) : PeerSignal

    /** The link's state, mapped from the peer connection's. */
    data class State(val state: ConnectionState) : PeerSignal

    /** A STUN or TURN server that could not be used. */
    data class GatheringError(val url: String, val errorCode: Int, val errorText: String) : PeerSignal

    /** Gathering finished; [reachedServer] when a non-host candidate appeared. */
    data class GatheringComplete(val reachedServer: Boolean) : PeerSignal

    /** A local ICE candidate to hand to the peer. */
    data class LocalCandidate(val sdpMid: String?, val sdpMLineIndex: Int, val candidate: String) : PeerSignal
}
