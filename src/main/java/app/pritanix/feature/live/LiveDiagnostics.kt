/*
 * Holds an immutable snapshot of a live connection's diagnostics: its state, session and peer
 * identities, peer counts, candidate types, selected path, rejection or failure, frame counters,
 * timestamps and a text log.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.LiveFailure
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.live.PeerRejection

/**
 * Every property has a default, so LiveDiagnostics() yields an IDLE snapshot with zero counters,
 * empty collections and null identifiers. As a data class, copy(...) builds a changed snapshot,
 * and equality compares every field, including the log list.
 */
data class LiveDiagnostics(
    val state: ConnectionState = ConnectionState.IDLE,
    val sessionId: String? = null,
    val peerDeviceId: String? = null,
    val peers: Int = 0,
    val provenPeers: Int = 0,
    val provenPeerIdentities: List<PeerIdentity> = emptyList(),
    val relayOnly: Boolean = false,
    val localCandidateTypes: Set<String> = emptySet(),
    val remoteCandidateTypes: Set<String> = emptySet(),
    val peerAuthenticated: Boolean = false,
    val selectedPath: String? = null,
    val rejection: PeerRejection? = null,
    val failure: LiveFailure? = null,
    val unreachableServers: Set<String> = emptySet(),
    val framesSent: Int = 0,
    val framesReceived: Int = 0,
    val connectedAtMillis: Long? = null,
    val startedAtMillis: Long? = null,
    val log: List<String> = emptyList(),
)
