package app.pritanix.feature.live

import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.feature.live.wire.EnvelopeDto
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LiveSessionController :
    SignalNudgeListener,
    LiveInviteAnswerListener {
    private val usage = UsageRecorderImpl()
    private var liveSecondsCountedFor: Long = 0L
    private val nudges = InMemorySignalNudgeBus()
    private val inviteAnswers = InMemoryLiveInviteAnswerBus()
    // The one invitation this controller has out, if any.
    private val outstandingInvite = AtomicReference<OutstandingInvite?>(null)
    private val _sessionNote = MutableStateFlow("")
    @Volatile private var startingNoteId: String = ""
    private val _diagnostics = MutableStateFlow(LiveDiagnostics())
    private val links = ConcurrentHashMap<String, PeerLink>()
    private val offered = ConcurrentHashMap.newKeySet<String>()
    // The shared room code; empty while nothing is shared.
    private val _room = MutableStateFlow("")
    // Members of the shared room.
    private val roomMembers = ConcurrentHashMap<String, RoomPeer>()
    // Pending room invitations.
    private val roomInvites = ConcurrentHashMap.newKeySet<String>()
    // Devices being rebuilt right now.
    private val rebuilds = ConcurrentHashMap<String, ReconnectContext>()

    private val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var job: Job? = null
    private var ensureJob: Job? = null
    private var retryJob: Job? = null
    private var slowLookJob: Job? = null
    private var lingerJob: Job? = null
    private var eagerWatch: Job? = null
    // When this device last lost its last matched peer, or 0.
    @Volatile
    private var leftAtMillis: Long = 0L
    @Volatile private var drawingSinceMillis: Long = 0L
    @Volatile private var switchingWindowId: String? = null
    @Volatile private var signallingGone: Boolean = false

    private val _remoteStrokes = MutableStateFlow(SessionCanvas.EMPTY)
    private val canvasLock = Any()

    private var current: Current? = null
    @Volatile private var reconnectContext: ReconnectContext? = null

    // Sends a freshly built envelope to every authenticated peer speaking
    // protocol 3 or later; true if at least one send went out.
    fun sendToV3(build: (EnvelopeDto) -> EnvelopeDto): Boolean {
        val current = current ?: return false
        var sent = false
        for (link in links.values.filter { it.authenticated && it.protocolVersion >= 3 }) {
            // build gets a fresh envelope for every peer, so it is called once per eligible link.
            val envelope = build(envelope(current.session, current.deviceId, current.userId))
            if (link.connection.send(LiveProtocol.encode(envelope))) sent = true
        }
        return sent
    }

    fun start(
        signallingUrl: String,
        trackedRef: String?,
        selfId: String?,
        signingKey: String,
        isPublic: Boolean,
        roomWorkspaceId: String,
    ) {
        // Tear down any previous session first, so its jobs, links and listeners never overlap
        // with the new one.
        stop()
        drawingSinceMillis = 0L
        // Empty, not null, when nothing was tracked.
        startingNoteId = trackedRef ?: ""
        nudges.listener.set(this)
        inviteAnswers.listener.set(this)

        // This replaces the whole diagnostics value, dropping anything left from before.
        _diagnostics.value = LiveDiagnostics(
            state = ConnectionState.SIGNALING,
            walkIn = isPublic,
            sessionStartedAtMillis = System.currentTimeMillis(),
            waitingSinceMillis = null,
        )
        usage.count("live_sessions")
        job = sessionScope.launch {
            val code = trackedRef
                ?: ServiceLocator.workspaceRepository.get(roomWorkspaceId)?.watchedRoomCode
            try {
                val presence = signalling.connect(code, signallingUrl, selfId)
                // The id the signalling server minted for this connection.
                val epoch = presence.sessionId
                    ?: error("signalling server did not answer the connection with a sessionId")
                // Everything a rebuild needs.
                current = Current(
                    session = LiveSession(
                        id = code ?: presence.sessionId ?: "nibi-live",
                        // A wire-format code the signalling server accepts.
                        code = code ?: RoomCodePolicy.generate(),
                        isPublic = isPublic,
                    ),
                    deviceId = selfId,
                    userId = signingKey,
                    signallingUrl = signallingUrl,
                    epoch = epoch,
                )
                reconnectContext = null
                _diagnostics.value = _diagnostics.value.copy(waitingSinceMillis = null)

                // Open the first link right away when signalling already
                // named a peer.
                val firstPeerId = presence.peerId
                // Never link to this device's own id.
                if (firstPeerId != null && firstPeerId != selfId) {
                    setSessionNote(firstPeerId, LiveSessionPolicy.SharedRoomIntent.HOST)
                    // A failure opening the first link is swallowed and the session still moves on
                    // to ESTABLISHED.
                    runCatching {
                        val l = PeerLink(peerId = firstPeerId)
                        // The link is stored before ensureLink runs, so stop() still closes it
                        // even if ensureLink throws.
                        links[firstPeerId] = l
                        ensureLink(firstPeerId, l)
                    }
                }
                _diagnostics.value = _diagnostics.value.copy(
                    state = ConnectionState.ESTABLISHED,
                    connectedAtMillis = System.currentTimeMillis(),
                )

                // The monitor keeps the links up from here on.
                ensureJob?.cancel()
                // Launched inside job, so cancelling job cancels the monitor and the presence
                // watcher too.
                ensureJob = launch { monitor(trackedRef) }
                launch { receivePresenceChanges() }

                // The host publishes the room so peers can enter by code.
                if (trackedRef == null || !future.registerHost(trackedRef, code ?: "")) {
                    NoticeActions.leaving()
                }
            } catch (ce: kotlinx.coroutines.CancellationException) {
                throw ce
            } catch (t: Throwable) {
                _diagnostics.value = _diagnostics.value.copy(
                    state = ConnectionState.FAILED,
                    failureReason = "signalling failed: ${t.javaClass.simpleName}: ${t.message ?: ""}",
                )
            }
        }
    }

    fun stop() {
        // Count the connected time once per connection.
        _diagnostics.value.connectedAtMillis
            ?.takeIf { it != liveSecondsCountedFor }
            ?.let { connectedAt ->
                liveSecondsCountedFor = connectedAt
                // Integer division truncates: connected at 10_000 and stopped at 25_500 counts 15
                // seconds. A clock that stepped backwards counts 0.
                val seconds = ((System.currentTimeMillis() - connectedAt) / 1000L).coerceAtLeast(0L)
                usage.add("live_seconds", seconds)
            }

        // compareAndSet unhooks this controller only if it is still the registered listener,
        // leaving any listener set since then in place.
        nudges.listener.compareAndSet(this, null)
        inviteAnswers.listener.compareAndSet(this, null)
        // A visit still underway is torn down with the page.
        withdrawOutstandingInvite()
        // Snapshot the session and the peer ids now, because links and current are cleared further
        // down before the launched sends run; the ENDING notices use this snapshot's epoch.
        val activeLinkIds = current
        val previousPeers = links.keys.toList()
        if (activeLinkIds != null && previousPeers.isNotEmpty()) {
            // This runs on sessionScope, which stop never cancels, so the ENDING notices still go
            // out after the session jobs are cancelled below.
            sessionScope.launch {
                previousPeers.forEach { peerId ->
                    runCatching {
                        // Each send is wrapped separately, so one failing peer does not skip the
                        // peers after it.
                        sendEnvelope(
                            codec = SyncCodec.SHARED_ROOM,
                            payload = SharedRoomPayload(
                                sessionId = activeLinkIds.epoch,
                                event = SharedRoomEvent.ENDING,
                            ),
                            toDeviceId = peerId,
                            roomEpoch = activeLinkIds.epoch,
                        )
                    }
                }
            }
        }
        // The page closing takes every session-scoped job with it.
        ensureJob?.cancel()
        ensureJob = null
        job?.cancel()
        job = null
        retryJob?.cancel()
        retryJob = null
        slowLookJob?.cancel()
        slowLookJob = null
        lingerJob?.cancel()
        lingerJob = null
        eagerWatch?.cancel()
        eagerWatch = null
        leftAtMillis = 0L
        _sessionNote.value = ""
        startingNoteId = ""
        switchingWindowId = ""
        // The room is never inherited by the next page.
        _room.value = ""
        publishRoomPeers()
        roomInvites.clear()
        roomMembers.clear()
        publishRoomPeers()
        // Cancel each heartbeat and close each connection before the map is emptied.
        links.values.forEach { l ->
            l.heartbeat?.cancel()
            l.connection.close()
        }
        links.clear()
        offered.clear()
        rebuilds.clear()
        signallingGone = false
        current = null
        reconnectContext = null
        // Drop every peer's shared strokes.
        synchronized(canvasLock) {
            // Held under canvasLock so no concurrent canvas update lands between reading and
            // writing the value; every peer key is forgotten from the same snapshot.
            _remoteStrokes.value = _remoteStrokes.value.let { canvas ->
                var next = canvas
                for (peer in canvas.byPeer.keys) next = next.forget(peer)
                next
            }
        }
        // update keeps the fields not listed here, such as walkIn, from the last session.
        _diagnostics.update {
            it.copy(
                state = ConnectionState.IDLE,
                sessionStartedAtMillis = null,
                connectedAtMillis = null,
                eventsReceived = 0,
                outboxSize = 0,
                peers = emptyList(),
                lastReceivedSeq = null,
                failureReason = null,
                hasEpochPeer = false,
                nextRetryDueAtMillis = null,
                remainingPeers = 0,
                totalConnectedPeers = 0,
            )
        }
    }

    fun warmUp(isPublic: Boolean) {
        sessionScope.launch {
            // Warming up is best effort, and a failure is ignored.
            runCatching { WebRtcConnection.prewarm(isPublic) }
        }
    }

    fun withdrawOutstandingInvite() {
        // getAndSet hands a given invite to only one caller, so it is withdrawn at most once even
        // when callers race.
        val invite = outstandingInvite.getAndSet(null) ?: return
        log("withdrawing the invitation for a note this device has left")
        sessionScope.launch {
            runCatching { withdrawInvite(invite) }
        }
    }
}
