/*
 * Wraps one WebRTC peer connection and its pre-negotiated data channel. WebRTC's callbacks become
 * a single stream of PeerSignal values, and its description calls become suspend functions. The
 * init block builds the ICE server list, creates the connection with an observer that emits
 * candidates, gathering results and state changes, then creates the channel and watches it for
 * opening and incoming frames. Outgoing frames pass through one background thread, so they leave
 * in call order. After close shuts that thread down, send returns false.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.IceServer
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.IceCandidateErrorEvent
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription

/**
 * The peer connection and the data channel that carry the stream.
 *
 * The data channel is negotiated up front with id 0 and delivers its
 * frames in order.
 */
internal class WebRtcConnection(
    private val factory: PeerConnectionFactory,
    configuration: IceConfiguration,
    private val relayOnly: Boolean,
    private val avoidRelay: Boolean,
    iceCandidatePoolSize: Int,
    var onDiagnostic: (String) -> Unit,
) {

    /**
     * With no replay, a signal emitted while nobody collects is lost. The 256 extra slots only
     * absorb bursts for slow collectors, and once they are full tryEmit drops the signal instead
     * of suspending, since the WebRTC callbacks cannot suspend.
     */
    private val _signals = MutableSharedFlow<PeerSignal>(
        extraBufferCapacity = 256,
    )
    val signals: SharedFlow<PeerSignal> = _signals

    val connection: PeerConnection
    /**
     * Null when WebRTC could not create the channel; send then returns false and channelOpen never
     * completes.
     */
    private val channel: DataChannel?
    private val sender: ExecutorService = Executors.newSingleThreadExecutor()

    private val rtcConfig: PeerConnection.RTCConfiguration

    /** Completes when the channel opens and frames can leave. */
    val channelOpen = CompletableDeferred<Unit>()

    init {
        // Without relays, TURN urls are dropped and servers left with no url are skipped.
        @Suppress("UNCHECKED_CAST")
        val servers = (configuration.servers as List<IceServer>).map { server ->
            if (avoidRelay) {
                // A server with only turn: or turns: urls ends up with an empty list and is
                // removed by the filter below; for example [stun:a, turn:b] keeps just stun:a.
                IceServer(
                    server.urls.filterNot { it.startsWith("turn:") || it.startsWith("turns:") },
                    server.username,
                    server.credential,
                )
            } else {
                server
            }
        }.filter { it.urls.isNotEmpty() }.map { server ->
            PeerConnection.IceServer.builder(server.urls)
                .setUsername(server.username ?: "")
                .setPassword(server.credential ?: "")
                .createIceServer()
        }
        // Unified Plan, one bundled transport and mandatory RTCP multiplexing. The relayOnly flag
        // limits ICE to relay candidates and is applied independently of avoidRelay.
        rtcConfig = PeerConnection.RTCConfiguration(servers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            iceTransportsType =
                if (relayOnly) {
                    PeerConnection.IceTransportsType.RELAY
                } else {
                    PeerConnection.IceTransportsType.ALL
                }
            this.iceCandidatePoolSize = iceCandidatePoolSize
        }

        val observer = object : PeerConnection.Observer {
            override fun onIceCandidate(candidate: IceCandidate) {
                // Any candidate whose sdp lacks "typ host" counts as coming from a server, so
                // server-reflexive candidates set reachedServer as well as relay ones.
                val relay = !candidate.sdp.contains("typ host")
                if (relay) {
                    reachedServer = true
                }
                _signals.tryEmit(PeerSignal.LocalCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
            }

            override fun onIceCandidateError(event: IceCandidateErrorEvent) {
                _signals.tryEmit(PeerSignal.GatheringError(event.url ?: "", event.errorCode, event.errorText ?: ""))
            }

            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
                // Assigned on every change, so a later restart of gathering sets it back to false
                // until the next COMPLETE.
                gatheringComplete = state == PeerConnection.IceGatheringState.COMPLETE
                if (state == PeerConnection.IceGatheringState.COMPLETE) {
                    _signals.tryEmit(PeerSignal.GatheringComplete(reachedServer))
                }
            }

            override fun onConnectionChange(state: PeerConnection.PeerConnectionState) {
                // CONNECTED maps to AUTHENTICATING rather than a connected state. NEW and
                // DISCONNECTED fall through to SIGNALING, and CLOSED is reported as FAILED.
                val mapped = when (state) {
                    PeerConnection.PeerConnectionState.CONNECTING -> ConnectionState.CONNECTING
                    PeerConnection.PeerConnectionState.CONNECTED -> ConnectionState.AUTHENTICATING
                    PeerConnection.PeerConnectionState.FAILED,
                    PeerConnection.PeerConnectionState.CLOSED -> ConnectionState.FAILED
                    else -> ConnectionState.SIGNALING
                }
                _signals.tryEmit(PeerSignal.State(mapped))
            }

            // The remaining callbacks are left empty; a negotiated channel never arrives through
            // onDataChannel.
            override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {}
            override fun onIceConnectionReceivingChange(receiving: Boolean) {}
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
            override fun onAddStream(stream: MediaStream?) {}
            override fun onRemoveStream(stream: MediaStream?) {}
            override fun onDataChannel(dataChannel: DataChannel) {}
            override fun onRenegotiationNeeded() {}
            override fun onAddTrack(
                receiver: RtpReceiver?,
                streams: Array<out MediaStream>?,
            ) {}
        }

        // The constructor throws IllegalStateException when the factory returns null.
        connection = factory.createPeerConnection(rtcConfig, observer)
            ?: error("WebRTC refused to create a peer connection.")

        // negotiated with id 0 means no in-band open message is sent, so the remote side must
        // create its channel with the same id for the two to pair.
        val init = DataChannel.Init().apply {
            ordered = true
            negotiated = true
            id = 0
        }
        val created = connection.createDataChannel("nibi-live-v1", init)
        channel = created

        created?.registerObserver(object : DataChannel.Observer {
            override fun onStateChange() {
                // The isCompleted check makes repeated OPEN reports complete the deferred only
                // once; a later close does not reset it.
                if (created.state() == DataChannel.State.OPEN && !channelOpen.isCompleted) {
                    channelOpen.complete(Unit)
                }
            }
            override fun onMessage(buffer: DataChannel.Buffer) {
                // Copies the remaining bytes into a heap array before emitting, so collectors
                // never touch WebRTC's buffer.
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                _signals.tryEmit(PeerSignal.Frame(bytes))
            }
            override fun onBufferedAmountChange(previous: Long) {}
        })
    }

    /**
     * Volatile because the observer writes it on a WebRTC thread while other threads read it.
     */
    @Volatile
    var gatheringComplete = false
        private set

    var reachedServer = false
        private set

    /**
     * Read and written only inside tasks on the single sender thread, so the first-send diagnostic
     * fires once.
     */
    private var reportedFirstSend = false

    fun channelIsOpen(): Boolean = channel?.state() == DataChannel.State.OPEN

    /** Queues [bytes] for the channel; false when there is no channel or the queue refused them. */
    fun send(bytes: ByteArray): Boolean {
        val created = channel ?: return false
        val enqueuedAt = System.currentTimeMillis()
        // runCatching turns a refused task, such as one submitted after close has shut the
        // executor down, into false. Success only means the frame was queued, not delivered.
        return runCatching {
            sender.execute {
                if (!reportedFirstSend) {
                    reportedFirstSend = true
                    onDiagnostic(
                        "first send left the queue after ${System.currentTimeMillis() - enqueuedAt}ms",
                    )
                }
                // The native send takes a direct buffer. flip sets the limit to the written size
                // and the position back to zero so all bytes go out, and true marks the payload as
                // binary.
                val direct = ByteBuffer.allocateDirect(bytes.size)
                direct.put(bytes)
                direct.flip()
                // Failures of the actual send are swallowed here, after send has already returned
                // true.
                runCatching {
                    created.send(DataChannel.Buffer(direct, true))
                }
            }
        }.isSuccess
    }

    suspend fun applyLocal(description: SessionDescription) =
        suspendCancellableCoroutine { continuation ->
            connection.setLocalDescription(SetObserver(continuation), description)
        }

    /**
     * A remote answer is applied only while a local offer is pending. For example, an answer
     * arriving in STABLE resumes false without reaching WebRTC; offers are always passed through.
     */
    suspend fun setRemote(description: SessionDescription) =
        suspendCancellableCoroutine { continuation ->
            if (
                description.type != SessionDescription.Type.ANSWER ||
                connection.signalingState() ==
                PeerConnection.SignalingState.HAVE_LOCAL_OFFER
            ) {
                connection.setRemoteDescription(SetObserver(continuation), description)
            } else {
                continuation.resume(false)
            }
        }

    fun close() {
        // shutdown rejects new sends but lets tasks already queued run, and their channel sends
        // are wrapped in runCatching.
        sender.shutdown()
        channel?.close()
        connection.close()
    }

    /** Makes an answer to the applied remote offer; null when WebRTC refuses. */
    suspend fun createAnswer(): SessionDescription? = suspendCancellableCoroutine { continuation ->
        connection.createAnswer(DescribeObserver(continuation), MediaConstraints())
    }

    /** Makes an offer (after restartIce, one with fresh ICE credentials); null when WebRTC refuses. */
    suspend fun describe(): SessionDescription? = suspendCancellableCoroutine { continuation ->
        connection.createOffer(DescribeObserver(continuation), MediaConstraints())
    }

    /** Waits until the data channel is open. */
    suspend fun awaitOpenChannel() = channelOpen.await()

    /** The local candidates as they are gathered, each encoded as "sdpMid|sdpMLineIndex|sdp". */
    fun gatherLocalCandidates(): Flow<String> =
        signals.filterIsInstance<PeerSignal.LocalCandidate>().map { "${it.sdpMid}|${it.sdpMLineIndex}|${it.candidate}" }

    /** Fills the candidate pool ahead of any description by applying the configuration again. */
    fun startGathering() {
        // Applying the configuration again, with its iceCandidatePoolSize, lets WebRTC begin
        // filling the candidate pool before any setLocalDescription.
        connection.setConfiguration(rtcConfig)
    }

    /** "local -> remote" candidate types of the selected pair in [report], or null before one is selected. */
    fun selectedPath(report: RTCStatsReport): String? {
        val stats = report.statsMap
        // The first transport entry's selectedCandidatePairId leads to the pair, and the pair's
        // local and remote candidate ids lead to each candidateType; any missing link returns
        // null. For example, host and relay give "host -> relay".
        val pairId = stats.values.firstOrNull { it.type == "transport" }?.members?.get("selectedCandidatePairId") as? String ?: return null
        val pair = stats[pairId] ?: return null
        val local = stats[pair.members["localCandidateId"] as? String]?.members?.get("candidateType") ?: return null
        val remote = stats[pair.members["remoteCandidateId"] as? String]?.members?.get("candidateType") ?: return null
        return "$local -> $remote"
    }
}
