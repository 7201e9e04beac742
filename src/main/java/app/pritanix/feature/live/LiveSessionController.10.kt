package app.pritanix.feature.live

import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveFailure
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.SignalNudgeListener
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Coordinates live drawing: the signalling session, its ICE configuration
 * and one peer link per joined device.
 */
class LiveSessionController(
    val signaling: LiveSignalingRepositoryImpl,
) : SignalNudgeListener, LiveInviteAnswerListener {

    @Volatile
    var reconnectContext: ReconnectContext? = null
    @Volatile
    var lastEnsure: EnsureRequest? = null
    @Volatile
    var incomingWithoutCanvasNoteId: String = ""
    private var incomingWithoutCanvasJob: Job? = null
    private var lingerJob: Job? = null
    private val _sessionNote = MutableStateFlow("")
    /** Note whose live actions are being prepared and will be joined momentarily. */
    @Volatile private var startingNoteId: String = ""

    private val _diagnostics = MutableStateFlow(LiveDiagnostics())
    val diagnostics: StateFlow<LiveDiagnostics> = _diagnostics.asStateFlow()
    private val links = ConcurrentHashMap<String, PeerLink>()
    /** Expiry is re-checked before each use. */
    @Volatile private var cachedIce: IceConfiguration? = null

    private val _room = MutableStateFlow("")

    private var current: Current? = null

    @Volatile
    var leftAtMillis: Long = 0L

    @Volatile
    var switchingWindowId: String = ""
        private set

    private suspend fun run(
        canvasId: String,
        noteId: String?,
        roomCode: String?,
        deviceId: String,
        displayName: String,
        allowUntrusted: Boolean,
        knownSession: LiveSession?,
    ) {
        val start = roomCode == null
        // Without a room code a new session is opened; with one, it is joined.
        val session = knownSession ?: when (
            val fetched = if (roomCode == null) {
                signaling.open(canvasId, noteId)
            } else {
                signaling.join(roomCode)
            }
        ) {
            is AppResult.Success -> fetched.value
            is AppResult.Failure -> {
                log("signalling refused: ${fetched.error}")
                // switchingWindowId is cleared on every exit, success or failure.
                switchingWindowId = ""
                _diagnostics.update {
                    it.copy(
                        state = ConnectionState.FAILED,
                        failure = LiveFailure.SIGNALLING_UNAVAILABLE,
                    )
                }
                // A retry is scheduled only when this note is still the one last ensured, so a
                // superseded request is not retried.
                if (noteId != null &&
                    lastEnsure?.noteId == noteId
                ) retryEnsureSoon(false)
                return
            }
        }
        val sessionId = session.sessionId
        log("session $sessionId (${if (start) "opened" else "joined"}, " +
            "${session.members.count { it.deviceId != deviceId }} already here) note=${session.noteId ?: "-"}")
        _sessionNote.value = session.noteId ?: ""
        startingNoteId = ""

        _room.value = session.roomId ?: ""
        publishRoomPeers()
        // An incoming session for another note no longer applies here, so its pending job is
        // cancelled.
        if (incomingWithoutCanvasNoteId.isNotBlank()) {
            if (incomingWithoutCanvasNoteId != (session.noteId ?: ""))
                incomingWithoutCanvasJob?.cancel()
        }
        // A session is live again, so any left time and pending linger are dropped.
        leftAtMillis = 0L
        lingerJob?.cancel()
        lingerJob = null
        _diagnostics.update { it.copy(sessionId = session.sessionId) }

        // A cached configuration is reused only while iceUsable still holds; otherwise a fresh one
        // is fetched for this session.
        val ice = cachedIce?.takeIf { StrokeCodec.iceUsable(it, System.currentTimeMillis()) }
            ?: when (val result = signaling.ice(session.sessionId)) {
                is AppResult.Success -> result.value
                is AppResult.Failure -> {
                    log("no ICE configuration: ${result.error}")
                    switchingWindowId = ""
                    _diagnostics.update {
                        it.copy(
                            state = ConnectionState.FAILED,
                            failure = LiveFailure.ICE_UNAVAILABLE,
                        )
                    }
                    return
                }
            }
        cachedIce = ice
        val relayUsable = StrokeCodec.iceUsable(ice, System.currentTimeMillis())
        val urls = ice.servers.sumOf { it.urls.size }
        if (relayUsable) {
            // Integer division truncates: 90,500 ms left logs as 90s.
            val ttl = (ice.expiresAt - System.currentTimeMillis()) / 1000
            log("ICE: $urls urls, relayOnly=$allowUntrusted" +
                ", good for ${ttl}s")
        } else {
            log("ICE: $urls urls, relayOnly=$allowUntrusted")
        }

        current = Current(session, deviceId, displayName)
        switchingWindowId = ""
        // Give already-connected peers the replacement room immediately.
        links.values.filter(PeerLink::authenticated).forEach {
            announceRoom(it, session, deviceId, displayName)
        }
        // The scope shares the caller's Job, so syncSession runs as its child: cancelling the
        // caller cancels it, and the caller's coroutine does not complete while it runs.
        val scope = CoroutineScope(coroutineContext)
        // Set before the launch so syncSession can already see the reconnect context.
        reconnectContext = ReconnectContext(scope, session, deviceId, displayName, ice, allowUntrusted)
        scope.launch {
            syncSession(session, scope, deviceId, displayName, ice, allowUntrusted)
        }
    }

    fun send(bytes: ByteArray): Boolean {
        var delivered = false
        for (link in links.values) {
            if (!link.authenticated) continue
            val version = link.protocolVersion
            // Each peer gets the frame re-encoded at its own protocolVersion. Peers on unsupported
            // versions, or frames that do not decode, are skipped for that peer only.
            val wire = if (version in LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS) {
                val dto = LiveProtocol.decode(bytes)
                val strokeBegin = dto?.strokeBegin
                // Peers on older protocol versions cannot render these strokes.
                when {
                    dto == null -> null
                    version < 5 && !strokeBegin?.brushRecipeJson.isNullOrEmpty() -> null
                    version < 4 && !strokeBegin?.glitterColorsArgb.isNullOrEmpty() -> null
                    else -> LiveProtocol.encode(dto.copy(protocolVersion = version))
                }
            } else null
            if (wire != null && link.connection.send(wire)) delivered = true
        }
        // A frame counts as sent only if at least one peer took it.
        if (delivered) _diagnostics.update { it.copy(framesSent = it.framesSent + 1) }
        // False also when no peer is authenticated, so the caller can tell the frame reached
        // nobody.
        return delivered
    }

    private suspend fun sendDescription(
        link: PeerLink,
        session: LiveSession,
        description: String,
        announcement: String,
        carrier: suspend (String) -> Boolean,
    ): Boolean {
        // Wait up to 300 ms for the first candidate, never forever.
        withTimeoutOrNull(300L) {
            awaitInviteSignal(link)
        }

        val sdp: String
        val held: Int
        // The description and the candidate count are read under one lock, so every candidate
        // counted in held was gathered before this description was read.
        synchronized(link.heldCandidates) {
            // If no local description is set yet, the caller's description is sent instead.
            sdp = link.connection.connection.localDescription?.description ?: description
            held = link.heldCandidates.size
        }
        val delivered = carrier(announcement + sdp)
        // The held prefix is *dropped*, not flushed: it was gathered before the
        // description was read and is part of the description just sent.
        val followUp: List<*>
        // descriptionSent is set under the lock that clears the list, so a candidate is either in
        // followUp or arrives after the flag; none falls between.
        synchronized(link.heldCandidates) {
            link.descriptionSent = true
            // Example: held = 3 and five are queued by now, so only the last two follow.
            followUp = link.heldCandidates.drop(held)
            link.heldCandidates.clear()
        }
        val name = link.peer.deviceId.take(8)
        log("description to $name carried $held candidates" +
            if (followUp.isEmpty()) "" else ", ${followUp.size} follow")
        // Candidates gathered after the description follow as one batch.
        if (delivered && followUp.isNotEmpty()) {
            // All follow-up candidates go in one message, newline-separated behind the prefix.
            // Invite links send them through the invite, others through the session.
            val batch = "ice-batch:${followUp.joinToString("\n")}"
            val invite = link.invite
            if (invite == null) {
                postCandidates(link, session, batch)
            } else {
                postInviteCandidates(link, invite, batch)
            }
        }
        return delivered
    }
}
