/*
 * Routes each signal from a peer connection to the controller. Frames go to onFrame, connection
 * states and gathering results go into the shared diagnostics flow, and local ICE candidates are
 * posted as newline-joined batches prefixed "ice-batch:". Candidates pass through two locked
 * stores on the link: heldCandidates keeps them until the description has been sent, and
 * candidates.pending holds the current batch. The pending batch is flushed when the batch rules
 * are met or when gathering completes.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.LiveFailure
import app.pritanix.domain.live.LiveSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PeerSignalCollector(
    private val controller: LiveSessionController,
    private val link: PeerLink,
    private val session: LiveSession,
    private val localDeviceId: String,
    private val localUserId: String,
) : FlowCollector<PeerSignal> {
    override suspend fun emit(value: PeerSignal) {
        when (value) {
            is PeerSignal.Frame -> controller.onFrame(link, value.bytes, session, localDeviceId, localUserId)
            is PeerSignal.State -> {
                // After authentication a FAILED state ends the link and skips the diagnostics
                // update; before authentication it is only recorded as the state.
                if (value.state == ConnectionState.FAILED && link.authenticated) {
                    val remote = link.peer.deviceId
                    controller.log("ICE gave up on ${remote.take(8)}")
                    controller.lostLink(link, session, localDeviceId)
                    return
                }
                controller._diagnostics.update { current ->
                    if (value.state == ConnectionState.AUTHENTICATING && current.peerAuthenticated) {
                        current
                    } else {
                        current.copy(state = value.state)
                    }
                }
            }
            is PeerSignal.GatheringError -> {
                // The query part is dropped for the log, so "turn:host:3478?transport=udp" logs as
                // "turn:host:3478"; a URL without '?' is logged whole.
                val target = value.url.substringBefore('?', value.url)
                controller.log("unreachable $target: ${value.errorText}")
                // The full URL, query included, is what gets recorded.
                controller._diagnostics.update { current ->
                    current.copy(unreachableServers = current.unreachableServers + value.url)
                }
            }
            is PeerSignal.GatheringComplete -> {
                // The elvis keeps any earlier failure, so RELAY_UNREACHABLE is set only when no
                // other failure has been recorded.
                if (!value.reachedServer && !controller._diagnostics.value.peerAuthenticated) {
                    controller.log("no STUN or TURN server could be reached")
                    controller._diagnostics.update { current ->
                        current.copy(failure = current.failure ?: LiveFailure.RELAY_UNREACHABLE)
                    }
                }
                // Gathering is over: send whatever is still waiting in the batch.
                val candidates = link.candidates
                // The batch is copied and cleared inside the lock, so a candidate added
                // concurrently is either in this batch or starts the next one.
                val batch = synchronized(candidates) {
                    if (candidates.pending.isNotEmpty()) {
                        val joined = "ice-batch:" + candidates.pending.toList().joinToString("\n")
                        candidates.pending.clear()
                        joined
                    } else {
                        null
                    }
                }
                if (batch != null) controller.postBatch(link, session, batch)
            }
            is PeerSignal.LocalCandidate -> {
                controller._diagnostics.update { current ->
                    current.copy(
                        localCandidateTypes = current.localCandidateTypes +
                            LiveSessionController.candidateType(value.candidate),
                    )
                }
                // For example, mid "0" and index 0 give "0|0|candidate:…".
                val encoded = "${value.sdpMid}|${value.sdpMLineIndex}|${value.candidate}"
                // The flag is read and the candidate is held inside one lock, so holding and
                // deciding happen together.
                val descriptionSent = synchronized(link.heldCandidates) {
                    if (!link.descriptionSent) {
                        link.heldCandidates.add(encoded)
                    }
                    link.descriptionSent
                }
                if (!descriptionSent) {
                    // Held until the description has been sent.
                    return
                }
                // Batched: sent once four are pending or the oldest is 150 ms old.
                val candidates = link.candidates
                val now = System.currentTimeMillis()
                val batch = synchronized(candidates) {
                    // The first candidate of a batch sets its start time; with arrivals at 0, 60
                    // and 155 ms, the third one flushes all three because 155 − 0 ≥ 150. Age is
                    // checked only when a candidate arrives, so a lone pending candidate waits for
                    // the next one or for gathering to complete.
                    if (candidates.pending.isEmpty()) {
                        candidates.openedAtMillis = now
                    }
                    candidates.pending.add(encoded)
                    if (candidates.pending.size >= 4 || now - candidates.openedAtMillis >= 150L) {
                        val joined = "ice-batch:" + candidates.pending.toList().joinToString("\n")
                        candidates.pending.clear()
                        joined
                    } else {
                        null
                    }
                }
                if (batch != null) controller.postBatch(link, session, batch)
            }

        }
    }
}
