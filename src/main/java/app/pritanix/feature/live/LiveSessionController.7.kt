package app.pritanix.feature.live

import android.content.Context
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.comment.CommentRejection
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.SignalNudge
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.domain.live.SignalType
import app.pritanix.domain.live.decodeCandidates
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.LiveCommentDto
import app.pritanix.feature.live.wire.RoomJoinDto
import java.text.BreakIterator
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.webrtc.Logging
import org.webrtc.PeerConnectionFactory

/**
 * WebRTC signaling and transport orchestration for Live sessions.
 */
class LiveSessionController(
    private val context: Context,
    private val signaling: LiveSignalingRepositoryImpl,
    private val invites: LiveInviteRepositoryImpl,
    private val foreground: ProcessAppForeground,
    // Notes whose session has ended; nudges naming them are not answered.
    private val endedNotes: EndedNotes,
    private val sessionScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) : SignalNudgeListener, LiveInviteAnswerListener {

    private val _diagnostics = MutableStateFlow(LiveDiagnostics())
    @Volatile private var factory: PeerConnectionFactory? = null
    private val factoryLock = Any()
    private val links = ConcurrentHashMap<String, PeerLink>()
    private val goodbyes = WindowGoodbyes()
    private val _incomingComments = MutableSharedFlow<IncomingComment>()
    private val roomMembers = ConcurrentHashMap<String, MutableSet<String>>()
    private val wake = Channel<Unit>(Channel.CONFLATED)

    private var verboseLogging = false

    @Volatile private var reconnectContext: ReconnectContext? = null

    // Note ids claimed by a starting session and by an incoming offer without an open canvas.
    @Volatile private var startingNoteId: String? = null
    @Volatile private var incomingWithoutCanvasNoteId: String = ""

    private var sequence: Long = 0L

    private var job: Job? = null
    private var incomingWithoutCanvasJob: Job? = null

    // Remote peers' strokes for the current drawing session; written under `canvasLock`.
    private val _remoteStrokes = MutableStateFlow<SessionCanvas?>(null)
    private val canvasLock = Any()

    fun onLiveComment(link: PeerLink, envelope: EnvelopeDto, dto: LiveCommentDto) {
        // Inbound comments must match the current room + sender identity.
        val roomId = getRoomId()
        val rslMembers = roomMembers[roomId]
        // A room with no recorded members counts as the sender not being in it.
        val senderIsInRoom = rslMembers?.contains(link.peer.deviceId) ?: false

        // A blank current room drops every comment, even one whose envelope also names a blank
        // room.
        val drop = when {
            roomId.isBlank() || envelope.roomId != roomId -> "wrong room"
            !senderIsInRoom -> "sender not in room"
            envelope.senderDeviceId != link.peer.deviceId ||
                envelope.senderUserId != link.peer.userId -> "sender mismatch"
            // Comment ids must be 1 to 64 characters long.
            dto.commentId.isBlank() || dto.commentId.length > 64 -> "bad id"
            run {
                val body = dto.body
                val rejection = when {
                    body.isBlank() -> CommentRejection.BLANK
                    // The cheap byte bound runs first, so the grapheme walk below never scans more
                    // than 8192 bytes of text.
                    body.toByteArray(Charsets.UTF_8).size > 8192 -> CommentRejection.TOO_LONG
                    else -> {
                        // The length limit counts user-perceived characters.
                        val characters = BreakIterator.getCharacterInstance()
                        characters.setText(body)
                        var count = 0
                        while (characters.next() != BreakIterator.DONE) {
                            count++
                        }
                        // Up to 280 grapheme clusters are accepted. An emoji built from several
                        // code points counts as one, so 280 four-byte emoji (1120 bytes) pass both
                        // checks.
                        if (count <= 280) null else CommentRejection.TOO_LONG
                    }
                }
                rejection != null
            } -> "bad body"
            else -> null
        }
        if (drop != null) {
            log("comment dropped ($drop)")
            return
        }
        _incomingComments.tryEmit(
            IncomingComment(
                senderDeviceId = link.peer.deviceId,
                senderUserId = link.peer.userId,
                roomId = roomId,
                clientTimestampMillis = dto.clientTimestampMillis,
                noteId = getViewingNoteId(),
                commentId = dto.commentId,
                body = dto.body,
            ),
        )
    }

    /** Joins the room a peer invited this device to, when it is the current room and this
     * device is viewing the session's note; otherwise the invite is only logged. */
    fun onRoomInvite(
        link: PeerLink,
        roomId: String,
        session: LiveSession,
        myDeviceId: String,
        myUserId: String,
    ): Unit {
        if (roomId.isBlank()) return
        if (roomId != getRoomId()) {
            log("${link.peer.deviceId.take(8)} invited this device to another room")
            return
        }
        // Joining requires viewing this session's note. A blank viewing note never joins, even if
        // the session note is also blank.
        if (getViewingNoteId().isBlank() || getViewingNoteId() != getSessionNoteId()) {
            log("not on this drawing's canvas; not joining room ${roomId.take(8)}")
            return
        }
        // Membership and the peer's ledgers are set up before the join reply goes out.
        onRoomJoin(link, roomId)
        link.connection.send(
            LiveProtocol.encode(
                envelope(session, myDeviceId, myUserId).copy(
                    payload = RoomJoinDto(roomId, sequence),
                ),
            ),
        )
    }

    override fun onNudge(nudge: SignalNudge) {
        // A nudge naming a note whose session has ended is not answered.
        nudge.noteId?.let { noteId ->
            val alreadyEnded = synchronized(endedNotes) { endedNotes.ids.contains(noteId) }
            // The ended-note check comes first, so a nudge for an ended note leaves any recorded
            // goodbye in place.
            if (alreadyEnded) {
                log(
                    "not answering ${nudge.fromDeviceId.take(8)}: " +
                        "that note has ended",
                )
                return
            }
        }
        if (nudge.fromDeviceId.isNotBlank()) {
            // A nudge from a device clears the goodbye recorded for it in that session, so its
            // later signals are heard again.
            goodbyes.forget(nudge.sessionId, nudge.fromDeviceId)
        }
        // A session id differing from the current one, including a blank one, takes the
        // incoming-without-canvas path.
        if (nudge.sessionId != _diagnostics.value.sessionId) {
            // A nudge for another session: answer its offer without an open canvas, unless
            // this device is drawing another note or something already serves this note.
            if (nudge.messageType == "ANSWER") return
            val noteId = nudge.noteId?.takeIf { it.isNotEmpty() } ?: return
            // Offers without an open canvas are answered only while the app is in the foreground.
            if (!foreground.isForeground()) return
            if (getViewingNoteId().isNotBlank() && getViewingNoteId() != noteId) {
                log(
                    "not answering ${nudge.fromDeviceId.take(8)}'s offer: somebody is " +
                        "drawing another note",
                )
                return
            }
            val alreadyServing = getSessionNoteId() == noteId &&
                (
                    _diagnostics.value.peerAuthenticated ||
                        (job?.isActive == true && nudge.sessionId == _diagnostics.value.sessionId)
                    )
            // A session start or an incoming answer already under way for this note means a second
            // one is not launched.
            val walking = (job?.isActive == true && startingNoteId == noteId) ||
                (incomingWithoutCanvasJob?.isActive == true && incomingWithoutCanvasNoteId == noteId)
            if (!alreadyServing &&
                !walking &&
                (
                    nudge.sessionId.isEmpty() ||
                        nudge.sessionId != _diagnostics.value.sessionId
                    ) &&
                incomingWithoutCanvasJob?.isActive != true
            ) {
                // The note is claimed before launch so the `walking` check can see it.
                incomingWithoutCanvasNoteId = noteId
                // The factory is prepared only when no peer links exist yet.
                if (links.isEmpty()) warmUp(true)
                val answer = sessionScope.launch { onIncomingWithoutCanvas(nudge, noteId) }
                incomingWithoutCanvasJob = answer
                answer.invokeOnCompletion {
                    // Cleared only if no newer job has replaced this one, so a finishing old job
                    // never wipes a newer reference.
                    if (incomingWithoutCanvasJob === answer) incomingWithoutCanvasJob = null
                }
            }
            return
        }
        log("nudged by ${nudge.fromDeviceId.take(8)}")
        // The channel is conflated, so a burst of nudges leaves at most one pending wake.
        wake.trySend(Unit)
    }

    /** Records [link]'s peer as a member of [roomId]; for the current room the canvas is
     * updated for that peer. */
    fun onRoomJoin(link: PeerLink, roomId: String) {
        if (roomId.isBlank()) return
        // Member sets are concurrent, so joins and leaves from different threads need no extra
        // lock.
        val consumerControl = roomMembers.computeIfAbsent(roomId) {
            java.util.Collections.newSetFromMap(java.util.concurrent.ConcurrentHashMap())
        }
        // `add` returns false for a repeated join, so only the first join is logged.
        if (consumerControl.add(link.peer.deviceId)) {
            log("peer ${link.peer.deviceId.take(8)} is in room ${roomId.take(8)}")
        }
        publishRoomPeers()
        if (roomId == getRoomId()) {
            // The joining peer's ledgers are reset, so its state on this canvas starts fresh.
            editCanvas {
                val (p, a) = it.resetPeerLedgers(link.peer.deviceId)
                it.copy(peer = p, peerAnnotations = a)
            }
        }
    }

    /** Removes [link]'s peer from [roomId]; for the current room its canvas state is edited
     * on [teardown], otherwise its strokes are forgotten. */
    fun onRoomLeave(link: PeerLink, roomId: String, teardown: Boolean) {
        if (roomId.isBlank()) return
        roomMembers[roomId]?.remove(link.peer.deviceId)
        publishRoomPeers()
        log("peer ${link.peer.deviceId.take(8)} left room ${roomId.take(8)}")
        if (roomId == getRoomId()) {
            if (teardown) {
                editCanvas {
                    val (p, a) = it.resetPeerLedgers(link.peer.deviceId)
                    it.copy(peer = p, peerAnnotations = a)
                }
            } else {
                synchronized(canvasLock) {
                    _remoteStrokes.value = _remoteStrokes.value!!.forget(link.peer.deviceId)
                }
            }
        }
    }

    fun peerFactory(): PeerConnectionFactory {
        // Fast path: the volatile read skips the lock once the factory exists.
        factory?.let { return it }
        return synchronized(factoryLock) {
            factory ?: run {
                // Runs only while holding the lock with no factory set, so initialization happens
                // once per controller.
                PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context.applicationContext)
                        .createInitializationOptions(),
                )
                // The logging flag is read only when the factory is first built. Later changes
                // have no effect.
                if (verboseLogging) {
                    Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO)
                }
                PeerConnectionFactory.builder().createPeerConnectionFactory().also {
                    // Published only after it is fully built, so fast-path readers never see a
                    // partial factory.
                    factory = it
                }
            }
        }
    }

    /** Sends a signal over the session's open room socket, falling back to the signaling
     * service with a timeout. */
    suspend fun post(
        sessionId: String,
        toDeviceId: String,
        type: SignalType,
        payload: String,
    ): Boolean {
        val rooms = signaling.rooms
        val socket = rooms.open[sessionId]
        val sent = socket?.send(
            rooms.json.encodeToString(
                LiveRoomSockets.OutgoingFrame.serializer(),
                LiveRoomSockets.OutgoingFrame(toDeviceId, type.name, payload),
            ),
        ) ?: false
        // An open room socket is preferred. The signaling service is used only when no socket
        // exists or the send fails.
        if (sent) return true
        // A null result means the 10 second timeout elapsed.
        val result = withTimeoutOrNull(10_000L) {
            signaling.nudge(sessionId, toDeviceId, type, payload)
        }
        when (result) {
            is AppResult.Failure -> log("$type to ${toDeviceId.take(8)} refused: ${result.error}")
            null -> log("$type to ${toDeviceId.take(8)} timed out")
            is AppResult.Success -> {}
        }
        // True only for a socket send or a successful fallback. Refusals and timeouts are logged
        // and return false.
        return result is AppResult.Success
    }

    /** Posts a local candidate batch; it is addressed to the reconnect session when one is set. */
    suspend fun postCandidates(peer: PeerLink, session: LiveSession, payload: String) {
        val candidates = decodeCandidates(payload)
        log("candidates x${candidates.size} to ${peer.peer.deviceId.take(8)}")
        // While a reconnect is in progress, candidates go to the reconnect session rather than the
        // original one.
        val addressSession = reconnectContext?.session?.sessionId ?: session.sessionId
        post(addressSession, peer.peer.deviceId, SignalType.ICE_CANDIDATE, payload)
    }

    /** Posts the guest's candidate batch through the invite. */
    suspend fun postInviteCandidates(
        peer: PeerLink,
        established: LiveTransport.Established,
        payload: String,
    ) {
        val candidates = decodeCandidates(payload)
        log("candidates x${candidates.size} to ${peer.peer.deviceId.take(8)} (invite)")
        // A refused batch is only logged, not retried or reported to the caller.
        when (
            val r = appResultOf(invites.io) {
                invites.sendCandidates(established.relayChannel, established.secret, candidates)
            }
        ) {
            is AppResult.Success -> {}
            is AppResult.Failure -> log("invite candidates refused for ${peer.peer.deviceId.take(8)}")
        }
    }
}
