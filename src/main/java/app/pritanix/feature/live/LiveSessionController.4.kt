package app.pritanix.feature.live

import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.RoomEvent
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.RoomLeaveDto
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class LiveSessionController(
    val signaling: LiveSignalingRepositoryImpl
) : SignalNudgeListener, LiveInviteAnswerListener {

    var avoidRelay: Boolean = false
    @Volatile var cachedIce: IceConfiguration? = null
    var current: Current? = null
    var ensureJob: Job? = null
    var incomingWithoutCanvasJob: Job? = null
    var job: Job? = null
    @Volatile var lastEnsure: EnsureRequest? = null
    @Volatile var leftAtMillis: Long = 0L
    var lingerJob: Job? = null
    @Volatile var retriesLeft: Int = 0
    var sequence: Long = 0L
    @Volatile var signallingGone: Boolean = false
    @Volatile var spare: WebRtcConnection? = null
    var spareBuiltAtMillis: Long = 0L
    var spareIce: IceConfiguration? = null

    @Volatile var incomingWithoutCanvasNoteId: String = ""
    val outstandingInvite = AtomicReference<OutstandingInvite?>(null)
    /** Only one invitation builds at a time. */
    val inviting = AtomicBoolean(false)

    /** Prepared answers, keyed by the id they were prepared for. */
    val preparedInvites = ConcurrentHashMap<String, PreparedInvite>()

    val _viewingNote = MutableStateFlow("")
    val _sessionNote = MutableStateFlow("")
    @Volatile var startingNoteId: String? = null
    val _diagnostics = MutableStateFlow(LiveDiagnostics())
    val spareLock = Any()
    val links = ConcurrentHashMap<String, PeerLink>()
    val _room = MutableStateFlow("")

    val roomMembers = ConcurrentHashMap<String, MutableSet<String>>()
    val roomInvites = ConcurrentHashMap.newKeySet<String>()

    val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val _remoteStrokes = MutableStateFlow(SessionCanvas())
    val canvasLock = Any()

    /** Keeps the links open for a while after leaving; shorter when any link runs over a relay. */
    fun armLinger() {
        // A linger already counting down keeps its original deadline.
        if (leftAtMillis != 0L && lingerJob?.isActive == true) return
        leftAtMillis = System.currentTimeMillis()
        // 30 s if any link is relayed, else 120 s.
        val lingerMillis = if (links.values.any { it.relayedPath == true }) 30_000L else 120_000L
        log("keeping the connection for ${lingerMillis / 1000L}s")
        lingerJob = sessionScope.launch {
            delay(lingerMillis)
            stop()
        }
    }

    /** Builds a connection ahead of any link, so it can gather while nobody waits on it. */
    fun buildSpare() {
        val now = System.currentTimeMillis()
        // Without unexpired cached ICE settings no spare is built.
        val ice = cachedIce?.takeIf { iceUsable(it, now) } ?: return
        synchronized(spareLock) {
            // A spare younger than a minute is still good.
            if (spare != null && now - spareBuiltAtMillis < 60_000L) return
            spare?.close()
            spare = WebRtcConnection(peerFactory(), ice, false, avoidRelay, 1, ::log)
            spareBuiltAtMillis = now
            spareIce = ice
        }
        log("a connection is gathering ahead of its link")
        val built = spare
        // Gathering starts outside the lock so it never holds spareLock while it runs.
        sessionScope.launch { built?.startGathering() }
    }

    fun closePreparedInvite(sessionId: String, reason: String) {
        // Removing before closing makes a second call for the same id a no-op.
        val invite = preparedInvites.remove(sessionId) ?: return
        invite.connection.close()
        log("dropped the prepared answer for ${sessionId.take(8)}: $reason")
    }

    fun drop(link: PeerLink, keepSession: Boolean) {
        log("closing${if (link.invite != null) " the invitation's" else ""} link to ${link.peer.deviceId.take(8)}: dropped")
        link.heartbeat?.cancel()
        links.remove(link.peer.deviceId)?.connection?.close()
        // The dropped device leaves every room it was in.
        for (members in roomMembers.values) {
            members.remove(link.peer.deviceId)
        }
        publishRoomPeers()
        // Shares canvasLock with editCanvas so neither read-modify-write overwrites the other.
        synchronized(canvasLock) {
            _remoteStrokes.value = _remoteStrokes.value.forget(link.peer.deviceId)
        }
        _diagnostics.update {
            it.copy(linkCount = links.size, provenCount = proven(), provenIdentities = provenIdentities())
        }
        // The session ends only when this was the last link and the caller did not ask to keep it.
        if (links.isEmpty() && !keepSession) {
            stop()
        }
    }

    fun editCanvas(transform: (SessionCanvas) -> SessionCanvas) {
        synchronized(canvasLock) {
            _remoteStrokes.value = transform(_remoteStrokes.value)
        }
    }

    fun endSession(reason: String) {
        // Proven links survive the loss of the signalling session.
        if (proven() > 0) {
            signallingGone = true
            job?.cancel()
            job = null
            log("negotiation window gone, still connected: $reason")
            return
        }
        log("session ended: $reason")
        stop()
        // The new FAILED state keeps the existing log lines.
        _diagnostics.value = LiveDiagnostics(state = ConnectionState.FAILED, log = _diagnostics.value.log)
        // The session is stopped first, so a retry starts from nothing.
        retryEnsureSoon(false)
    }

    fun ensure(conversationId: String, noteId: String, title: String, peerDeviceId: String, peerKey: String) {
        val request = EnsureRequest(conversationId, noteId, title, peerDeviceId, peerKey)
        // The retry budget resets to 6 only for a new request; repeating the same request keeps
        // the count already used.
        if (lastEnsure != request) {
            lastEnsure = request
            retriesLeft = 6
        }
        val diagnostics = _diagnostics.value
        val invite = outstandingInvite.get()
        val invitePending = invite != null &&
            invite.expiresAtMillis > System.currentTimeMillis() &&
            invite.conversationId == conversationId &&
            invite.noteId == noteId
        val sameNote = getSessionNoteId() == noteId
        val starting = (job?.isActive == true && startingNoteId == noteId) ||
            (incomingWithoutCanvasJob?.isActive == true && incomingWithoutCanvasNoteId == noteId)
        val sessionLive = (current?.session?.expiresAt ?: 0L) > System.currentTimeMillis()
        // Already there means an authenticated peer, or a running job with an unexpired session,
        // on this same note.
        val alreadyThere = (diagnostics.peerAuthenticated || (job?.isActive == true && sessionLive)) && sameNote
        if (!alreadyThere && !invitePending && !starting) {
            // Only one sync runs at a time; another ensure call while it runs is dropped.
            if (ensureJob?.isActive == true) return
            // Warming up is only worth it when no link exists to reuse.
            if (links.isEmpty()) {
                warmUp(true)
            }
            ensureJob = sessionScope.launch {
                syncSession(conversationId, noteId, peerDeviceId, peerKey)
            }
            return
        }
        // Coming back to the note it lingers on cancels the pending stop.
        if (sameNote && diagnostics.peerAuthenticated) {
            leftAtMillis = 0L
            lingerJob?.cancel()
            lingerJob = null
            log("reusing the connection to this note")
        }
    }

    fun envelope(session: LiveSession, recipient: String, sender: String): EnvelopeDto {
        // Falls back to the session's note, or empty when it has none.
        val viewingNoteId = getViewingNoteId().ifBlank { session.noteId ?: "" }
        // The room only travels with envelopes about the note the session is in.
        val roomId = if (getViewingNoteId().isNotBlank() && getViewingNoteId() == getSessionNoteId()) getRoomId() else ""
        val messageId = UUID.randomUUID().toString()
        // The sequence is incremented before use, so the first envelope carries 1.
        return EnvelopeDto(session.sessionId, viewingNoteId, sender, recipient, messageId, ++sequence, roomId, null)
    }

    /** Follows the session's room socket, reopening it with backoff until it closes for good. */
    suspend fun followRoom(
        session: LiveSession,
        connected: AtomicBoolean,
        roomRef: AtomicReference<*>,
        onEvent: suspend (RoomEvent) -> Unit
    ) {
        var backoff = 500L
        while (currentCoroutineContext().isActive) {
            var closed: RoomEvent.Closed? = null
            signaling.rooms.connect(session.sessionId).collect { event ->
                if (event is RoomEvent.Closed) {
                    closed = event
                } else {
                    // Any event other than Closed proves the socket works, so the backoff starts
                    // over at 500 ms.
                    connected.set(true)
                    backoff = 500L
                    onEvent(event)
                }
            }
            connected.set(false)
            // A stream that ends without a Closed event also stops following.
            val event = closed ?: return
            val code = event.code
            // Closing codes 4410 and 4409 end the room for good, so no reopen is tried.
            if (code == 4410 || code == 4409) {
                log("room closed ($code)")
                return
            }
            // Stop reopening once the controller has moved on to another session.
            if (current?.session?.sessionId != session.sessionId) return
            log("room lost ($code); reopening in ${backoff}ms")
            // A nudge ends the wait early and resets the backoff.
            val woken = withTimeoutOrNull(backoff) { awaitNudge() }
            // The wait doubles per loss and caps at 8 s: 500, 1000, 2000, 4000, 8000, 8000 ms.
            backoff = if (woken != null) 500L else (backoff * 2L).coerceAtMost(8000L)
        }
    }

    fun getRoomId(): String = _room.value

    fun getSessionNoteId(): String = _sessionNote.value

    fun getViewingNoteId(): String = _viewingNote.value

    suspend fun invitePeerToDraw(
        session: LiveSession,
        peerDeviceId: String,
        peerKey: String,
        iceConfiguration: IceConfiguration,
        relayOnly: Boolean
    ): Boolean {
        if (!inviting.compareAndSet(false, true)) {
            log("already asking somebody to draw")
            return false
        }
        // The finally block frees the flag even when preparing throws, so later invitations are
        // not blocked.
        try {
            return prepareInvitation(session, peerDeviceId, peerKey, iceConfiguration, relayOnly)
        } finally {
            inviting.set(false)
        }
    }

    fun leaveRoom(session: LiveSession, recipient: String, sender: String, forGood: Boolean) {
        val roomId = getRoomId()
        if (roomId.isBlank()) return
        for (link in links.values) {
            // Only authenticated links are told about the leave.
            if (link.authenticated) {
                link.connection.send(
                    LiveProtocol.encode(envelope(session, recipient, sender).copy(roomLeave = RoomLeaveDto(roomId, forGood)))
                )
            }
        }
        // Invites are matched by prefix, so every entry starting with this room id goes.
        roomInvites.removeIf { it.startsWith(roomId) }
        log("left room ${roomId.take(8)}")
    }
}
