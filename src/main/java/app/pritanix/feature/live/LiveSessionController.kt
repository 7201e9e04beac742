package app.pritanix.feature.live

import android.content.Context
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.identity.KeystorePeerSigner
import app.pritanix.data.live.AndroidNetworkChanges
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveInviteBootstrap
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.PendingLiveInvite
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.domain.note.LiveNotes
import app.pritanix.feature.live.wire.RoomInviteDto
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.webrtc.PeerConnectionFactory

class LiveSessionController(
    private val context: Context,
    private val signaling: LiveSignalingRepositoryImpl,
    private val signer: KeystorePeerSigner,
    private val nudges: InMemorySignalNudgeBus,
    private val networkChanges: AndroidNetworkChanges,
    private val stickers: StickerRepositoryImpl,
    private val invites: LiveInviteRepositoryImpl,
    private val inviteAnswers: InMemoryLiveInviteAnswerBus,
    private val foreground: ProcessAppForeground,
    private val identityRepository: IdentityRepository,
    private val liveNotes: LiveNotes,
    private val usage: UsageRecorderImpl,
) : SignalNudgeListener, LiveInviteAnswerListener {
    private var avoidRelay = false
    private var current: Current? = null
    @Volatile private var drawingSinceMillis = 0L
    private var eagerWatch: Job? = null
    private var incomingWithoutCanvasJob: Job? = null
    @Volatile private var lastEnsure: EnsureRequest? = null
    @Volatile private var leftAtMillis = 0L
    private var lingerJob: Job? = null
    private var liveSecondsCountedFor = 0L
    @Volatile private var reconnectContext: ReconnectContext? = null
    private var retryJob: Job? = null
    @Volatile private var signallingGone = false
    private var slowLookJob: Job? = null
    @Volatile private var stepOutWatch: Job? = null
    @Volatile private var steppedOutUntil = 0L

    private var job: Job? = null
    private var ensureJob: Job? = null
    @Volatile private var incomingWithoutCanvasNoteId: String = ""
    private val outstandingInvite = AtomicReference<PendingLiveInvite?>(null)
    private val inviting = AtomicBoolean(false)
    private val preparedInvites = ConcurrentHashMap<String, LiveInviteBootstrap>()
    private val preparingInvites = ConcurrentHashMap<String, Job>()
    private val _viewingNote = MutableStateFlow("")

    /** The note currently on screen. */
    val viewingNote: StateFlow<String> = _viewingNote.asStateFlow()
    private val _sessionNote = MutableStateFlow("")

    /** The note this device is currently live on, or blank. */
    val sessionNote: StateFlow<String> = _sessionNote.asStateFlow()
    private val endedNotes = EndedNotes()

    /** The note a start is in flight for. */
    @Volatile private var startingNoteId: String = ""

    /** The session a window switch is in flight for (empty when not switching). */
    @Volatile private var switchingWindowId: String = ""
    private var sequence = 0L
    @Volatile private var retriesLeft = 0
    private val answeredInvites = ConcurrentHashMap<String, Job>()
    private val _diagnostics = MutableStateFlow(LiveDiagnostics())
    val diagnostics: StateFlow<LiveDiagnostics> = _diagnostics.asStateFlow()

    private var verboseLogging = false
    private var forgeSignatures = false

    /** The shared [PeerConnectionFactory]; `null` until first built. */
    @Volatile private var factory: PeerConnectionFactory? = null
    private val factoryLock = Any()

    /** A pre-warmed peer connection for the next offer. */
    @Volatile private var spare: WebRtcConnection? = null
    private val spareLock = Any()

    /** When the spare was built. */
    private var spareBuiltAtMillis = 0L

    /** The ICE configuration the spare was built for. */
    private var spareIce: IceConfiguration? = null

    /** The ICE configuration last pushed by the app. */
    @Volatile private var cachedIce: IceConfiguration? = null

    private val links = ConcurrentHashMap<String, PeerLink>()
    private val offered = ConcurrentHashMap.newKeySet<String>()
    private val goodbyes = GoodbyeTracker()

    private val _room = MutableStateFlow("")
    val room: StateFlow<String> = _room.asStateFlow()
    private val _roomPeers = MutableStateFlow<Set<String>>(emptySet())
    val roomPeers: StateFlow<Set<String>> = _roomPeers.asStateFlow()
    private val _commentPeers = MutableStateFlow<List<String>>(emptyList())
    val commentPeers: StateFlow<List<String>> = _commentPeers.asStateFlow()
    /**
     * Lets up to 64 comments queue behind a slow collector before emit suspends or tryEmit fails.
     * With no collectors, emissions are dropped.
     */
    private val _incomingComments = MutableSharedFlow<LiveComment>(extraBufferCapacity = 64)
    val incomingComments: SharedFlow<LiveComment> = _incomingComments.asSharedFlow()
    private val _incomingIdeaRolls = MutableSharedFlow<IdeaRoll>(extraBufferCapacity = 16)
    val incomingIdeaRolls: SharedFlow<IdeaRoll> = _incomingIdeaRolls.asSharedFlow()
    private val _commits = MutableSharedFlow<LiveCommit>(extraBufferCapacity = 16)
    val commits: SharedFlow<LiveCommit> = _commits.asSharedFlow()
    private val roomMembers = ConcurrentHashMap<String, String>()

    /** Room invitations already sent, keyed by session, peer device and room. */
    private val roomInvites = ConcurrentHashMap.newKeySet<String>()

    /** Per-host rebuild state, keyed by the host's device id. */
    private val rebuilds = ConcurrentHashMap<String, PeerRebuild>()

    /** The change ledger this device shares with its room, held weakly. */
    private val ledger = WeakLedger()
    private val random = SecureRandom()
    /**
     * The SupervisorJob keeps one failing watcher from cancelling the others or the scope. The
     * work runs on the IO dispatcher.
     */
    private val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        sessionScope.launch { watchNetworkChanges() }
        // Registers this controller to receive signal nudges as soon as it is built.
        nudges.listener.set(this)
        sessionScope.launch { watchForeground() }
        sessionScope.launch { watchInviteAnswers() }
    }

    /**
     * Conflated, so repeated signals before the receiver runs collapse into one, and sending never
     * suspends.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)
    private val roomKick = Channel<Unit>(Channel.CONFLATED)
    private var lastViewedNoteId: String = ""
    private val _inEditor = MutableStateFlow(false)
    val inEditor: StateFlow<Boolean> = _inEditor.asStateFlow()
    private val _remoteStrokes = MutableStateFlow(SessionCanvas())
    val remoteStrokes: StateFlow<SessionCanvas> = _remoteStrokes.asStateFlow()
    private val canvasLock = Any()

    /** Invites already answered automatically because their note was open. */
    private val autoAnswered: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    /** Re-sends the room invitation to every authenticated peer once the live note is back on screen. */
    fun announceReturn(noteId: String) {
        // Only the note this device is live on triggers a re-announce. A blank id or any other
        // note is ignored.
        if (noteId.isBlank() || noteId != getSessionNoteId()) return
        val current = current ?: return
        // Peers that have not authenticated yet are skipped.
        val authenticated = links.values.filter { it.authenticated }
        for (link in authenticated) {
            announceRoom(link, current.session, current.deviceId, current.userId)
        }
    }

    /** Tells [link]'s peer which room the viewed drawing belongs to, at most once per session, peer and room. */
    fun announceRoom(link: PeerLink, session: LiveSession, deviceId: String, userId: String) {
        val roomId = getRoomId()
        // With no room set there is nothing to announce.
        if (roomId.isBlank()) return
        val noteId = session.noteId
        // Only announces while the session's own note is on screen. A session with a null or blank
        // note never announces.
        if (noteId == null || noteId.isBlank() || getViewingNoteId() != session.noteId) return
        // Because the key holds session, peer device and room, a new session or a new room sends
        // the invitation again. A repeat call for the same three sends nothing.
        val key = "${session.sessionId}:${link.peer.deviceId}:$roomId"
        // add returns false when the key is already present, which is what limits the send to
        // once.
        if (roomInvites.add(key)) {
            link.connection.send(
                LiveProtocol.encode(envelope(session, deviceId, userId).copy(roomInvite = RoomInviteDto(roomId)))
            )
            // Logs only the first eight characters of each id.
            log("told ${link.peer.deviceId.take(8)} this drawing is room ${roomId.take(8)}")
        }
    }

    /**
     * Answers held invites for the note already open in the editor and returns the ids of those
     * answered. Invites no longer held are forgotten.
     */
    suspend fun answerHeldInvites(held: List<PendingLiveInvite>, deviceId: String, userId: String): List<String> {
        val answered = ArrayList<String>()
        for (invite in held) {
            // Skips an invite for the note this device is already live on with an authenticated
            // peer.
            val alreadyLive = _diagnostics.value.peerAuthenticated && getSessionNoteId() == invite.noteId
            val viewingNoteId = getViewingNoteId()
            // The autoAnswered.add call comes last so an invite is marked only once every other
            // check passes. It stays marked even if answering fails, so a failed answer is not
            // retried while the invite is still held.
            if (_inEditor.value && viewingNoteId.isNotBlank() && viewingNoteId == invite.noteId &&
                !alreadyLive && autoAnswered.add(invite.inviteId)
            ) {
                // Uses a bootstrap prepared earlier if there is one. Otherwise it fetches one, and
                // any non-success result counts as no bootstrap.
                var bootstrap = answerPreparedInvite(invite.inviteId, deviceId, userId)
                if (bootstrap == null) {
                    val fetched = (invites.fetchBootstrap(invite.inviteId) as? AppResult.Success<*>)
                        ?.value as LiveInviteBootstrap?
                    bootstrap = if (fetched != null && answerInvite(fetched, deviceId, userId, false, null)) {
                        fetched
                    } else {
                        null
                    }
                }
                if (bootstrap == null) {
                    log("could not answer ${invite.inviteId.take(8)}'s invitation for the open note")
                } else {
                    log("answered ${invite.inviteId.take(8)}'s invitation: this note is already open")
                    answered.add(invite.inviteId)
                }
            }
        }
        // Keeps marks only for invites still held, so an invite that drops out and later comes
        // back can be answered again.
        autoAnswered.retainAll(held.map { it.inviteId }.toSet())
        return answered
    }

    companion object {
        /** Gives up on the pending description: marks it sent and drops the held candidates. */
        @JvmStatic
        fun abandonDescription(link: PeerLink) {
            // Locks the candidate list so that another thread holding the same lock sees
            // descriptionSent set and the list emptied together.
            synchronized(link.heldCandidates) {
                link.descriptionSent = true
                link.heldCandidates.clear()
            }
        }

        /** The ICE candidate type (`host`, `srflx`, `relay`, ...) named in an SDP candidate line. */
        @JvmStatic
        fun candidateType(candidate: String): String =
            Regex("typ (\\w+)").find(candidate)?.groupValues?.get(1) ?: "unknown"
    }
}
