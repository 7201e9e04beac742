/*
 * Runs this device's live drawing sessions over WebRTC. It opens or joins a signalling session for
 * a note and keeps one PeerLink per peer device. Each peer is proven by a signed challenge, and
 * data-channel frames become canvas edits, room membership, comments and idea rolls, published as
 * flows. Calls arrive from the app (ensure, start, invitations), from the nudge and invite-answer
 * buses, and from watchers launched in init. run hands each session to SyncSessionRoutine, and
 * inbound signals pass through apply. Links, current, reconnectContext and diagnostics are shared
 * across sessionScope coroutines through concurrent maps, volatiles and locks. stop tears
 * everything down, and start calls it first.
 */
package app.pritanix.feature.live

import android.content.Context
import app.pritanix.core.drawing.BrushRecipeJson
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.identity.KeystorePeerSigner
import app.pritanix.data.live.AndroidNetworkChanges
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.comment.CommentRejection
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.PlacedShape
import app.pritanix.data.revision.PointDto
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.validGlitterColors
import app.pritanix.data.revision.writtenText
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.IceServer
import app.pritanix.domain.live.LiveFailure
import app.pritanix.domain.live.LiveFillAssembler
import app.pritanix.domain.live.LiveFillChunk
import app.pritanix.domain.live.LiveFillOperation
import app.pritanix.domain.live.LiveImageChunk
import app.pritanix.domain.live.LiveInvite
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveInviteBootstrap
import app.pritanix.domain.live.LiveInviteStatus
import app.pritanix.data.repository.fetchLiveInviteAnswer
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.LiveStickerOperation
import app.pritanix.domain.live.LiveStrokeOperation
import app.pritanix.domain.live.PeerAuthentication
import app.pritanix.domain.live.PeerChallenge
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.live.PendingLiveInvite
import app.pritanix.domain.live.RoomEvent
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.WeakLedger
import app.pritanix.domain.live.PeerStrokes
import app.pritanix.domain.live.RemoteStrokes
import app.pritanix.domain.live.NetworkChange
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.Sticker
import app.pritanix.data.repository.cancelLiveInviteStatus
import app.pritanix.data.repository.create
import app.pritanix.data.repository.ice
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.collect
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.SignalNudge
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.domain.live.SignalType
import app.pritanix.domain.live.decodeCandidates
import app.pritanix.domain.note.LiveNotes
import app.pritanix.feature.live.wire.AuthResponseDto
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.HeartbeatPongDto
import app.pritanix.feature.live.wire.IdeaRollDto
import app.pritanix.feature.live.wire.LinkProbeDto
import app.pritanix.feature.live.wire.LiveCommentDto
import app.pritanix.feature.live.wire.RoomInviteDto
import app.pritanix.feature.live.wire.RoomJoinDto
import app.pritanix.feature.live.wire.RoomLeaveDto
import app.pritanix.feature.live.wire.HeartbeatPingDto
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.text.BreakIterator
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription


/**
 * One controller for the app and the listener of both in-memory buses. init registers it for
 * nudges at once, and start registers it for nudges and invite answers. stop unregisters it from
 * both, but only while it is still the registered listener, so between a stop and the next start
 * the buses do not hold this controller.
 */
@Singleton
class LiveSessionController @Inject internal constructor(
    @dagger.hilt.android.qualifiers.ApplicationContext private val context: Context,
    internal val signaling: LiveSignalingRepositoryImpl,
    internal val signer: KeystorePeerSigner,
    internal val nudges: InMemorySignalNudgeBus,
    internal val networkChanges: AndroidNetworkChanges,
    internal val stickers: StickerRepositoryImpl,
    internal val invites: LiveInviteRepositoryImpl,
    internal val inviteAnswers: InMemoryLiveInviteAnswerBus,
    internal val foreground: ProcessAppForeground,
    internal val identityRepository: IdentityRepository,
    internal val liveNotes: LiveNotes,
    internal val usage: UsageRecorderImpl,
) : SignalNudgeListener, LiveInviteAnswerListener {

    /**
     * Read only when a WebRtcConnection is built (spare, link, invitations), so changing it
     * affects connections built afterwards, not those already running.
     */
    internal var avoidRelay = false

    /**
     * The session this device takes part in, with its own device and user ids; null after stop.
     * envelope callers, announceReturn, sendToV3 and sendIdeaRoll give up on null, and offerTo
     * compares its session id to refuse work for any other window. answerInvite, renewWindow and
     * run replace it.
     */
    internal var current: Current? = null

    /**
     * Zero means drawing has not started. watchDrawing polls every 250 ms until it is set and then
     * counts its 3-second window from it. start resets it to zero.
     */
    @Volatile internal var drawingSinceMillis = 0L

    /**
     * Cancelled and cleared by stop together with the other session jobs.
     */
    internal var eagerWatch: Job? = null

    /**
     * The coroutine running onIncomingWithoutCanvas. onNudge starts no second one while it is
     * active, and clears the field on completion only when it still holds that same job. run
     * cancels it once the session it reached is for a different note.
     */
    internal var incomingWithoutCanvasJob: Job? = null

    /**
     * The last ensure request. Only a different request replaces it and refills retriesLeft.
     * retryEnsureSoon, appReturnedToForeground and lookSlowly replay it, and stop leaves it in
     * place, so a later return to the foreground can ask again.
     */
    @Volatile internal var lastEnsure: EnsureRequest? = null

    /**
     * Zero while no linger is pending. armLinger stamps it and refuses to re-arm while its job
     * runs; ensure (when reusing), run and stop reset it.
     */
    @Volatile internal var leftAtMillis = 0L

    /**
     * The delayed stop started by armLinger. It is cancelled when ensure reuses the connection,
     * when run opens a session, and by stop.
     */
    internal var lingerJob: Job? = null

    /**
     * The connectedAtMillis that stop last reported to usage, so stopping twice for one connection
     * counts its seconds once.
     */
    internal var liveSecondsCountedFor = 0L

    /**
     * What reconnect, renewWindow, negotiate and postCandidates need to rebuild or re-address
     * links: the scope, the session window, local ids, ICE and the relay setting. Set by
     * answerInvite, run and renewWindow; null after stop, in which case reconnect drops the link
     * instead of rebuilding it.
     */
    @Volatile internal var reconnectContext: ReconnectContext? = null

    /**
     * At most one retryEnsure waits at a time. retryEnsureSoon returns while it is active, and
     * onNetworkChanged cancels it so an instant retry can take its place.
     */
    internal var retryJob: Job? = null

    /**
     * True after endSession found proven links still up. The links keep working, but reconnect
     * then closes a lost link and stops instead of rebuilding it, and lostLink asks renewWindow
     * for a new window first. Cleared by renewWindow, answerInvite and stop.
     */
    @Volatile internal var signallingGone = false

    /**
     * The single delayed lookSlowly started once the retry budget is spent; cancelled by stop.
     */
    internal var slowLookJob: Job? = null

    /**
     * The delayed stop that a declared step-out schedules; every foreground change cancels it
     * first.
     */
    @Volatile internal var stepOutWatch: Job? = null

    /**
     * The deadline until which leaving the foreground keeps the links. watchForeground clamps the
     * remaining time to at most two minutes and clears the deadline on return.
     */
    @Volatile internal var steppedOutUntil = 0L

    /**
     * The coroutine of the current start or window switch. run launches the session's sync in a
     * scope built from its own context, so this job stays active while that sync runs, and
     * cancelling the job cancels the sync. ensure, onNudge and lookSlowly test isActive to see
     * whether a session is under way.
     */
    internal var job: Job? = null

    /**
     * The launch made by ensure. ensure returns early while it is active, and the 4-argument
     * syncSession clears it once it runs.
     */
    internal var ensureJob: Job? = null

    /**
     * The note the incoming-without-canvas job serves. It is not cleared when that job ends, so
     * every check pairs it with incomingWithoutCanvasJob being active.
     */
    @Volatile internal var incomingWithoutCanvasNoteId: String = ""

    /**
     * The invitation this device sent or answered and has not yet withdrawn. ensure treats an
     * unexpired one for the same conversation and note as work in progress, and prepareInvitation
     * refuses to send a second one for that note before it expires. stop withdraws it through
     * withdrawOutstandingInvite.
     */
    internal val outstandingInvite = AtomicReference<OutstandingInvite?>(null)

    /**
     * Held by invitePeerToDraw for the length of one prepareInvitation, so a second concurrent
     * call returns false at once.
     */
    internal val inviting = AtomicBoolean(false)

    /**
     * Answer connections built ahead by prepareInvite, keyed by invite id. answerInvite removes
     * the entry whatever happens, and uses it only when the negotiation id still matches.
     */
    internal val preparedInvites = ConcurrentHashMap<String, PreparedInvite>()

    /**
     * Preparation jobs still running, by invite id. answerPreparedInvite waits up to 2 s for one,
     * and onInviteDone removes an entry only while it is still the job that finished.
     */
    internal val preparingInvites = ConcurrentHashMap<String, Job>()

    /**
     * Written outside this class. Here it decides which note frames, comments, room invites and
     * envelopes belong to.
     */
    internal val _viewingNote = MutableStateFlow("")

    /** The note currently on screen. */
    val viewingNote: StateFlow<String> = _viewingNote.asStateFlow()

    /**
     * Set by run to the session's note and blanked by stop; sessionNoteId reads it.
     */
    internal val _sessionNote = MutableStateFlow("")

    /** The note this device is currently live on, or blank. */
    val sessionNote: StateFlow<String> = _sessionNote.asStateFlow()

    /**
     * Ids of the 32 most recently ended notes, kept by watchEndedNotes; every access synchronizes
     * on this object.
     */
    internal val endedNotes = EndedNotes()

    /** The note a start is in flight for. */
    @Volatile internal var startingNoteId: String = ""

    /** The session a window switch is in flight for (empty when not switching). */
    @Volatile internal var switchingWindowId: String = ""

    /**
     * Incremented by every envelope built, so each outgoing frame carries a larger sequence than
     * the one built before it.
     */
    internal var sequence = 0L

    /**
     * How many quick ensure retries remain. A new ensure request, a proven peer, a return to the
     * foreground and lookSlowly refill it, and retryEnsure waits longer as it falls.
     */
    @Volatile internal var retriesLeft = 0

    /**
     * One conflated channel per outstanding invitation, keyed by invite id. onAnswerAvailable
     * pokes it to cut answerFromInvite's 2 s poll short, and that loop removes its own channel
     * when it ends.
     */
    internal val answeredInvites = ConcurrentHashMap<String, Channel<Unit>>()

    /**
     * Connection state, counts, failure, selected path and the last 60 log lines, held in one
     * value. Most writers use update so concurrent changes are not lost. endSession and reconnect
     * replace the value while keeping only the log, and start replaces it outright.
     */
    internal val _diagnostics = MutableStateFlow(LiveDiagnostics())

    val diagnostics: StateFlow<LiveDiagnostics> = _diagnostics.asStateFlow()

    /**
     * Read only when peerFactory first builds the factory; setting it later changes nothing.
     */
    internal var verboseLogging = false

    internal var forgeSignatures = false

    /** The shared [PeerConnectionFactory]; `null` until first built. */
    @Volatile internal var factory: PeerConnectionFactory? = null

    /**
     * Lets peerFactory read the volatile factory without a lock and still initialize WebRTC at
     * most once.
     */
    internal val factoryLock = Any()

    /** A pre-warmed peer connection for the next offer. */
    @Volatile internal var spare: WebRtcConnection? = null

    /**
     * Guards spare, spareBuiltAtMillis and spareIce as one unit, so buildSpare, link and
     * watchForeground never pair a spare with another spare's age or ICE.
     */
    internal val spareLock = Any()

    /** When the spare was built. */
    internal var spareBuiltAtMillis = 0L

    /** The ICE configuration the spare was built for. */
    internal var spareIce: IceConfiguration? = null

    /** The ICE configuration last pushed by the app. */
    @Volatile internal var cachedIce: IceConfiguration? = null

    /**
     * One PeerLink per peer device id. link uses getOrPut, so asking again for a known device
     * returns the existing link. Rebuild paths remove with remove(key, link), so a link that has
     * already replaced this one stays in place. Long-running loops stop once links[id] is no
     * longer their link.
     */
    internal val links = ConcurrentHashMap<String, PeerLink>()

    /** Sessions started by this controller, and links built within the current one. */
    @Volatile private var epoch = 0

    /**
     * Numbers the links built since the last start. start resets it to zero, link hands each new
     * link the next value, and LinkEvent carries it beside the epoch.
     */
    @Volatile private var generation = 0

    /**
     * tryEmit neither suspends nor replays: with no collector the events vanish, and with 16
     * events unread further ones are dropped.
     */
    private val _linkEvents = MutableSharedFlow<LinkEvent>(extraBufferCapacity = 16)

    /** Each link that comes up (its peer proven) or goes down, named by its session [LinkEvent.epoch] and [LinkEvent.generation]. */
    val linkEvents: SharedFlow<LinkEvent> = _linkEvents.asSharedFlow()

    /**
     * Peer device ids this device has offered to, or is switching windows with. A plain goodbye
     * and a rebuild remove the peer; stop clears the set.
     */
    internal val offered = ConcurrentHashMap.newKeySet<String>()

    /**
     * The latest goodbye time per session and device. apply records and consults it, and offerTo
     * and reconnect refuse a peer that said goodbye in the window. A later offer, answer, reset,
     * restart request or nudge from that device forgets it.
     */
    internal val goodbyes = WindowGoodbyes()

    /** The signals each session's sync has taken, kept across a rejoin so the earlier call's are not applied again. */
    internal val seenSignals = ConcurrentHashMap<String, LinkedHashSet<String>>()

    /**
     * The room of the current session, or blank. run sets it from the session and stop blanks it.
     * Room invites, comments, idea rolls and canvas frames are checked against it.
     */
    internal val _room = MutableStateFlow("")

    val room: StateFlow<String> = _room.asStateFlow()

    /**
     * Recomputed from roomMembers by publishRoomPeers and not written anywhere else.
     */
    internal val _roomPeers = MutableStateFlow<Set<String>>(emptySet())

    val roomPeers: StateFlow<Set<String>> = _roomPeers.asStateFlow()

    /**
     * Peers of the current room that have an authenticated link, each with whether it reads
     * comments; also written only by publishRoomPeers.
     */
    internal val _commentPeers = MutableStateFlow<List<CommentPeer>>(emptyList())

    val commentPeers: StateFlow<List<CommentPeer>> = _commentPeers.asStateFlow()

    /**
     * tryEmit drops a comment when 64 are already buffered for a slow collector, and nothing is
     * kept when there is no collector.
     */
    internal val _incomingComments = MutableSharedFlow<IncomingComment>(extraBufferCapacity = 64)

    val incomingComments: SharedFlow<IncomingComment> = _incomingComments.asSharedFlow()

    /**
     * DROP_OLDEST makes tryEmit always succeed: a burst beyond 16 unread rolls loses the oldest
     * ones.
     */
    internal val _incomingIdeaRolls = MutableSharedFlow<IdeaRollDto>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val incomingIdeaRolls: SharedFlow<IdeaRollDto> = _incomingIdeaRolls.asSharedFlow()

    /**
     * Buffer of 8; onFrame's tryEmit drops a commit when the buffer is full.
     */
    internal val _commits = MutableSharedFlow<RoomCommit>(extraBufferCapacity = 8)

    val commits: SharedFlow<RoomCommit> = _commits.asSharedFlow()

    /**
     * Maps a room id to the set of peer device ids known to be in it. onRoomJoin adds to it;
     * leave, close and drop remove; stop clears it. The sets are concurrent because frames from
     * several links update them.
     */
    internal val roomMembers = ConcurrentHashMap<String, MutableSet<String>>()

    /** Room invitations already sent, keyed by session, peer device and room. */
    internal val roomInvites = ConcurrentHashMap.newKeySet<String>()

    /** Per-host rebuild state, keyed by the host's device id. */
    internal val rebuilds = ConcurrentHashMap<String, Int>()

    /** The change ledger this device shares with its room, held weakly. */
    internal val ledger = WeakLedger()

    /**
     * Source of the probe and heartbeat nonces.
     */
    internal val random = SecureRandom()

    /**
     * The SupervisorJob keeps one failing watcher from cancelling the others or the scope. The
     * work runs on the Default dispatcher.
     */
    internal val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Sent by offerTo, reconnect and onNudge. It is conflated, so several sends before a receive
     * leave one pending wake.
     */
    internal val wake = Channel<Unit>(Channel.CONFLATED)

    /**
     * Received by followRoom to end its backoff wait early, and sent by onNetworkChanged.
     * Conflated like wake.
     */
    internal val roomKick = Channel<Unit>(Channel.CONFLATED)

    internal var lastViewedNoteId: String = ""

    /**
     * answerHeldInvites answers automatically only while this is true.
     */
    internal val _inEditor = MutableStateFlow(false)

    val inEditor: StateFlow<Boolean> = _inEditor.asStateFlow()

    /**
     * What the peers have drawn, one entry per peer device; it is written only through editCanvas.
     */
    internal val _remoteStrokes = MutableStateFlow(SessionCanvas())

    val remoteStrokes: StateFlow<SessionCanvas> = _remoteStrokes.asStateFlow()

    /**
     * Serializes editCanvas, so two links' edits cannot both start from the same old canvas and
     * lose one another.
     */
    internal val canvasLock = Any()

    /** Invites already answered automatically because their note was open. */
    internal val autoAnswered: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    /**
     * These watchers start with the controller and live as long as sessionScope, which stop never
     * cancels, so they keep running between sessions.
     */
    init {
        sessionScope.launch { watchNetworkChanges() }
        nudges.listener.set(this)
        sessionScope.launch { watchForeground() }
        sessionScope.launch { watchEndedNotes() }
    }

    /** Re-sends the room invitation to every authenticated peer once the live note is back on screen. */
    fun announceReturn(noteId: String) {
        // Only the note this device is live on counts; a blank id never matches.
        if (noteId.isBlank() || noteId != this.sessionNoteId) return
        val current = current ?: return
        val authenticated = links.values.filter { it.authenticated }
        for (link in authenticated) {
            // announceRoom sends only for session, peer and room combinations not yet in
            // roomInvites. A peer told before is told again only after leaveRoom or stop has
            // cleared its entry.
            announceRoom(link, current.session, current.deviceId, current.userId)
        }
    }

    /** Tells [link]'s peer which room the viewed drawing belongs to, at most once per session, peer and room. */
    internal fun announceRoom(link: PeerLink, session: LiveSession, deviceId: String, userId: String) {
        // Read once, so the key and the sent invitation name the same room even if the room
        // changes meanwhile.
        val roomId = this.roomId
        if (roomId.isBlank()) return
        val noteId = session.noteId
        // A peer is told only while this device is looking at the session's own note.
        if (noteId == null || noteId.isBlank() || this.viewingNoteId != session.noteId) return
        // For session "s1", peer "d7" and room "r9" the key is "s1:d7:r9"; leaveRoom later removes
        // it by its ":r9" suffix.
        val key = "${session.sessionId}:${link.peer.deviceId}:$roomId"
        // add returns false for a key already present, which limits the send to once per key.
        if (roomInvites.add(key)) {
            link.connection.send(
                LiveProtocol.encode(envelope(session, deviceId, userId).copy(roomInvite = RoomInviteDto(roomId)))
            )
            log("told ${link.peer.deviceId.take(8)} this drawing is room ${roomId.take(8)}")
        }
    }

    /**
     * Answers held invites for the note already open in the editor and returns the ids of those
     * answered. Invites no longer held are forgotten.
     */
    suspend fun answerHeldInvites(held: List<PendingLiveInvite>, userId: String, deviceId: String): List<String> {
        val answered = ArrayList<String>()
        for (invite in held) {
            // A note already live with a proven peer needs no answer.
            val alreadyLive = _diagnostics.value.peerAuthenticated && this.sessionNoteId == invite.noteId
            val viewingNoteId = this.viewingNoteId
            // autoAnswered.add comes last, so an id is recorded only when the other conditions
            // hold. Once recorded, the invite is not tried again while it stays in held, even if
            // answering failed.
            if (_inEditor.value && viewingNoteId.isNotBlank() && viewingNoteId == invite.noteId &&
                !alreadyLive && autoAnswered.add(invite.inviteId)
            ) {
                // A prepared connection is tried first. The result is null when none was prepared
                // or answering it failed.
                var bootstrap = answerPreparedInvite(invite.inviteId, userId, deviceId)
                if (bootstrap == null) {
                    // A failed fetch or a missing value gives null, and the invite counts as
                    // unanswered.
                    val fetched = (invites.fetchBootstrap(invite.inviteId) as? AppResult.Success<*>)
                        ?.value as LiveInviteBootstrap?
                    bootstrap = if (fetched != null && answerInvite(fetched, userId, deviceId, false, null)) {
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
        // Ids no longer held are dropped, so the set tracks only current invitations.
        autoAnswered.retainAll(held.map { it.inviteId }.toSet())
        return answered
    }

    /** Makes and applies the local answer for an invitation, then sends it to the inviter. */
    internal suspend fun answerInvitation(
            link: PeerLink,
            bootstrap: LiveInviteBootstrap,
            session: LiveSession,
    ): Boolean {
      // localAnswer returns null after logging when the answer cannot be made or applied.
      // Otherwise sendDescription waits briefly for candidates and hands the SDP to
      // invites.answer, whose result is returned.
      val answer = localAnswer(link, link.connection, "could not make an answer", "could not answer the invitation") ?: return false
      return sendDescription(link, session, answer.description, "") { sdp ->
        invites.answer(bootstrap.inviteId, bootstrap.negotiationId, sdp)
      }
    }

    /**
     * Makes this device the answering side of an invitation. It picks the session and ICE, records
     * current and reconnectContext, and builds the link. It applies the offer unless a prepared
     * connection already holds it, answers through the invitation, then launches superviseAnswer
     * and the session's sync. A bootstrap lacking a peer, or no available ICE, returns false
     * before any state changes. A failure after the link is built returns false, leaving current,
     * reconnectContext and the link in place.
     */
    suspend fun answerInvite(
            bootstrap: LiveInviteBootstrap,
            localUserId: String,
            localDeviceId: String,
            isCaller: Boolean,
            ice: IceConfiguration?,
    ): Boolean {
      // The peer is later proven against fromIdentityPublicKey, so an invitation without a device
      // or key could not be authenticated.
      if (bootstrap.fromDeviceId.isBlank() || bootstrap.fromIdentityPublicKey.isBlank()) {
        log("invitation without a peer to prove; refused")
        return false
      }
      // A prepared invite is taken out either way, but only used for the same negotiation.
      val prepared = preparedInvites.remove(bootstrap.inviteId)
              ?.takeIf { it.bootstrap.negotiationId == bootstrap.negotiationId }
      // Without a usable prepared entry, a session is built from the bootstrap with the inviter as
      // its only member.
      val session = prepared?.session
              ?: LiveSession(
                      bootstrap.sessionId,
                      bootstrap.conversationId,
                      bootstrap.noteId,
                      bootstrap.fromDeviceId,
                      bootstrap.expiresAtMillis,
                      listOf(LiveMember(bootstrap.fromUserId, bootstrap.fromDeviceId, bootstrap.fromIdentityPublicKey)),
              )
      // ICE comes from the first usable source: the prepared entry's configuration (or, without
      // one, the cached one), then the caller's, then the invitation's, then the session's. For
      // example, cached servers that expired a minute ago, with ice null, fall through to
      // invites.ice; if that read fails, signaling.ice decides.
      val usableIce = (prepared?.ice ?: cachedIce)?.takeIf { iceUsable(it, System.currentTimeMillis()) }
              ?: ice?.takeIf { iceUsable(it, System.currentTimeMillis()) }
              ?: when (val fetched = appResultOf(invites.io) { invites.ice(bootstrap.inviteId) }) {
                is AppResult.Success -> fetched.value
                is AppResult.Failure -> {
                  // The invite's servers are gone; fall back to the session's own, and only a
                  // failed read refuses the invite.
                  when (val fromSession = signaling.ice(bootstrap.sessionId)) {
                    is AppResult.Success -> fromSession.value
                    is AppResult.Failure -> {
                      log("no ICE configuration")
                      return false
                    }
                  }
                }
              }
      // The chosen configuration is cached, so later links and invitations reuse it while it is
      // unexpired.
      cachedIce = usableIce
      current = Current(session, localDeviceId, localUserId)
      reconnectContext = ReconnectContext(sessionScope, session, localDeviceId, localUserId, usableIce, isCaller)
      val member = LiveMember(bootstrap.fromUserId, bootstrap.fromDeviceId, bootstrap.fromIdentityPublicKey)
      val negotiation = NegotiationRef(bootstrap.inviteId, bootstrap.negotiationId)
      // link returns any existing link for this device, and in that case the prepared connection
      // passed here is not used.
      val link = link(member, session, localDeviceId, localUserId, usableIce, isCaller, prepared?.connection, negotiation)
      link.lastSeenMillis = System.currentTimeMillis()
      // A prepared connection already holds the offer.
      if (prepared == null) {
        // Without a prepared connection, the raw offer from the bootstrap is applied here; a
        // prepared one had it applied in prepareInvite.
        val offer = SessionDescription(SessionDescription.Type.OFFER, bootstrap.offer)
        if (!link.connection.setRemote(offer)) {
          log("the invitation's offer did not apply")
          return false
        }
      }
      if (!answerInvitation(link, bootstrap, session)) {
        return false
      }
      // Recorded so ensure treats this note as in progress until the invitation expires.
      outstandingInvite.set(
              OutstandingInvite(bootstrap.inviteId, bootstrap.conversationId, bootstrap.noteId, bootstrap.expiresAtMillis)
      )
      // Applies the inviter's candidates until the data channel opens or the link is replaced.
      sessionScope.launch { superviseAnswer(link, negotiation) }
      signallingGone = false
      _diagnostics.update { it.copy(state = ConnectionState.CONNECTING, sessionId = session.sessionId) }
      // Launched on sessionScope without being stored in job, so stop's job cancellations do not
      // reach it.
      sessionScope.launch { syncSession(session, sessionScope, localDeviceId, localUserId, usableIce, isCaller) }
      log("answering an invitation from ${bootstrap.fromDeviceId.take(8)}")
      return true
    }

    /** Answers an invitation prepared ahead of time, waiting briefly if it is still being prepared. */
    suspend fun answerPreparedInvite(
            inviteId: String,
            localUserId: String,
            localDeviceId: String,
    ): LiveInviteBootstrap? {
      val preparing = preparingInvites[inviteId]
      if (preparing != null) {
        // A timeout is not an error; if preparation has not finished, the lookup below simply
        // finds nothing.
        withTimeoutOrNull(2000L) { preparing.join() }
      }
      // Read, not removed; answerInvite removes it.
      val prepared = preparedInvites[inviteId] ?: return null
      return if (answerInvite(prepared.bootstrap, localUserId, localDeviceId, false, null)) {
        prepared.bootstrap
      } else {
        null
      }
    }

    /**
     * Called on a return to the foreground. It replays lastEnsure when the same note is on screen
     * and nothing proven serves it yet, or only re-announces the room when something does.
     */
    fun appReturnedToForeground() {
      val request = lastEnsure ?: return
      // When the process is not yet reported as in front, nothing happens and lastEnsure waits for
      // the next call.
      if (!foreground.isForeground()) {
        log("back in front of a note, but the process is not resumed yet; waiting for it")
        return
      }
      if (viewingNoteId.isNotBlank() && viewingNoteId == request.noteId) {
        // Already live with a proven peer on this note, so only the room invitation goes out
        // again.
        if (_diagnostics.value.peerAuthenticated && sessionNoteId == request.noteId) {
          announceReturn(request.noteId)
          return
        }
        log("the app is back in front of this note; asking for it again")
        // A return to the foreground brings a fresh budget of quick retries.
        retriesLeft = RECONNECT_MAX_ATTEMPTS
        ensure(request.conversationId, request.noteId, request.creatorUserId, request.localDeviceId, request.localUserId)
        return
      }
      // A different note is on screen; nothing is stopped here.
      log("back in front, but no longer on the note that was live; leaving it")
    }

    /**
     * Applies one signalling message for the session. Goodbyes are recorded first and stale offers
     * or answers dropped. A fresh offer settles glare and replaces any old link, and a first offer
     * from a known member gets a new link. Then the offer, answer, candidates or goodbye is acted
     * on. members is the caller's member list, fetched again only when the sender is missing from
     * it.
     */
    suspend fun apply(
        scope: CoroutineScope,
        signal: Signal,
        session: LiveSession,
        localDeviceId: String,
        localName: String,
        configuration: IceConfiguration,
        isCaller: Boolean,
        members: List<LiveMember>,
    ) {
        val payload = signal.payload
        // Only a plain goodbye is recorded; "reset" and "restart-ice" are requests carried in a
        // BYE and handled below.
        if (signal.type == SignalType.BYE && payload != "reset" && payload != "restart-ice") {
            // Remember the latest goodbye of the device; goodbyes kept for other
            // sessions are discarded.
            val base = goodbyes.base
            // Dropping other sessions' entries keeps the map to one session.
            base.keys.removeIf { it != session.sessionId }
            // merge keeps the later time: a stored 500 and a new 480 stay at 500.
            base.computeIfAbsent(session.sessionId) { ConcurrentHashMap() }
                .merge(signal.fromDeviceId, signal.createdAt) { old, new -> maxOf(old, new) }
        } else if (signal.type == SignalType.OFFER || signal.type == SignalType.ANSWER) {
            // An offer or answer written before the sender's goodbye belongs to a call
            // that has already ended.
            val said = goodbyes.base[session.sessionId]?.get(signal.fromDeviceId)
            // With a goodbye at 500, an offer created at 480 is ignored. One created at 520 passes
            // and then clears the goodbye.
            if (said != null && said > signal.createdAt) {
                log("${signal.type} from ${signal.fromDeviceId.take(8)} predates its goodbye; ignored")
                return
            }
        }
        // An offer or answer from a device that said goodbye starts a new call.
        if (signal.type == SignalType.OFFER || signal.type == SignalType.ANSWER) {
            goodbyes.forget(session.sessionId, signal.fromDeviceId)
        }
        // "ice-restart:v=0..." gives "v=0...", while a plain offer gives null, since takeIf
        // rejects an unchanged string.
        val restartPayload = if (signal.type == SignalType.OFFER) {
            signal.payload.removePrefix("ice-restart:").takeIf { it != signal.payload }
        } else null
        if (signal.type == SignalType.OFFER && restartPayload == null) {
            // Glare: both devices offered. The device with the lower id keeps its own
            // offer, unless that offer has gone unanswered for too long.
            val ours = links[signal.fromDeviceId]
            // Glare applies only to an unproven link still waiting on its own offer, and only the
            // lower id in string order defends its offer. "a1" facing "b2" keeps its offer for up
            // to 4 s after sending it.
            if (ours != null && !ours.authenticated && ours.connection.connection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER && localDeviceId < signal.fromDeviceId) {
                // offeredAtMillis is stamped by offerTo just before the offer is sent.
                val waited = System.currentTimeMillis() - ours.offeredAtMillis
                if (waited < 4_000L) {
                    log("both offered; ours to ${signal.fromDeviceId.take(8)} stands")
                    return
                }
                log("both offered; ours to ${signal.fromDeviceId.take(8)} went unanswered for ${waited}ms, so theirs stands")
            }
            // A new offer sets the call up afresh: retire the existing link.
            val stale = links.remove(signal.fromDeviceId)
            // Closing the old connection and forgetting its strokes leaves no half-drawn marks
            // from the previous call.
            if (stale != null) {
                log("replacing the link to ${signal.fromDeviceId.take(8)}")
                stale.connection.close()
                editCanvas { it.forget(signal.fromDeviceId) }
            }
        }

        // Looked up after the glare step, so a link replaced there is not found.
        var link = links[signal.fromDeviceId]
        if (link == null) {
            // Only a first offer can open a link; a restart names an existing one.
            if (signal.type != SignalType.OFFER) {
                log("signal from an unknown device dropped")
                return
            }
            if (restartPayload != null) {
                log("restart from an unknown device dropped")
                return
            }
            // A device missing from the known members may have joined since, so
            // the session is fetched again.
            val member = members.firstOrNull { it.deviceId == signal.fromDeviceId }
                ?: when (val fresh = signaling.session(session.sessionId)) {
                    is AppResult.Success -> fresh.value.members.firstOrNull { it.deviceId == signal.fromDeviceId }
                    is AppResult.Failure -> null
                }
            // A sender missing from both the known and the freshly fetched members, or a failed
            // fetch, is dropped.
            if (member == null) {
                log("offer from a device that has not joined dropped")
                return
            }
            // localName fills link's localUserId parameter.
            link = link(member, session, localDeviceId, localName, configuration, isCaller, null, null)
        }
        val connection = link.connection

        when (signal.type) {
            SignalType.OFFER -> if (restartPayload != null) {
                val applied =
                    connection.setRemote(SessionDescription(SessionDescription.Type.OFFER, restartPayload))
                if (!applied) {
                    log("restart offer from ${signal.fromDeviceId.take(8)} did not apply")
                    return
                }
                answerRestart(link, connection, session, signal)
            } else {
                val applied =
                    connection.setRemote(SessionDescription(SessionDescription.Type.OFFER, signal.payload))
                if (!applied) {
                    log("offer from ${signal.fromDeviceId.take(8)} did not apply")
                    return
                }
                answerOffer(link, connection, session, signal)
            }

            SignalType.ANSWER -> {
                // A restart answer carries the same prefix as a restart offer.
                val carried = signal.payload.removePrefix("ice-restart:").takeIf { it != signal.payload }
                // Both a prefixed restart answer and a plain one are applied. setRemote fails when
                // no offer of ours was waiting.
                val applied = connection.setRemote(SessionDescription(SessionDescription.Type.ANSWER, carried ?: signal.payload))
                if (!applied) {
                    log("answer from ${signal.fromDeviceId.take(8)} was not expected")
                    return
                }
                if (carried != null) log("restart answer applied") else log("answer applied")
            }

            SignalType.ICE -> {
                // Each candidate is encoded as "sdpMid|sdpMLineIndex|sdp".
                var applied = 0
                for (candidate in decodeCandidates(signal.payload)) {
                    val parts = candidate.split("|", limit = 3)
                    if (parts.size != 3) continue
                    // A mid written as "null" becomes null and an unreadable index becomes 0, so
                    // "0|0|candidate:..." gives mid "0" and index 0. Lines without two separators
                    // are skipped above.
                    connection.connection.addIceCandidate(
                        IceCandidate(
                            parts[0].takeIf { it != "null" },
                            parts[1].toIntOrNull() ?: 0,
                            parts[2],
                        ),
                    )
                    applied++
                    _diagnostics.update { it.copy(remoteCandidateTypes = it.remoteCandidateTypes + candidateType(parts[2])) }
                }
                if (applied == 0) log("undecodable candidate dropped")
            }

            SignalType.BYE -> {
                // createdAtMillis is when the link was built.
                val age = System.currentTimeMillis() - link.createdAtMillis
                when (signal.payload) {
                    "reset" -> {
                        goodbyes.forget(session.sessionId, signal.fromDeviceId)
                        // A link this young is still being built.
                        if (age < 15_000L) {
                            log("already rebuilding ${signal.fromDeviceId.take(8)}")
                            return
                        }
                        log("peer ${signal.fromDeviceId.take(8)} asked to rebuild")
                        rebuildFromScratch(link)
                        return
                    }
                    "restart-ice" -> {
                        goodbyes.forget(session.sessionId, signal.fromDeviceId)
                        if (age < 15_000L) {
                            log("already rebuilding ${signal.fromDeviceId.take(8)}")
                            return
                        }
                        // Set while a restart is already running from either side; onFrame clears
                        // it when frames flow again.
                        if (link.restarted) {
                            log("already restarting ICE with ${signal.fromDeviceId.take(8)}")
                            return
                        }
                        // A restart needs the open data channel; without it the link is rebuilt.
                        if (!link.connection.channelIsOpen()) {
                            log("cannot restart for ${signal.fromDeviceId.take(8)}; rebuilding")
                            rebuildFromScratch(link)
                            return
                        }
                        // Commit the restart before the first await, or a repeated
                        // request arriving meanwhile would start it again.
                        link.restarted = true
                        link.lastSeenMillis = System.currentTimeMillis()
                        log("peer ${signal.fromDeviceId.take(8)} asked to restart ICE")
                        restartIce(link, session)
                    }
                    else -> {
                        log("peer ${signal.fromDeviceId.take(8)} left")
                        // Removing the peer from offered lets a later window offer to it again.
                        offered.remove(signal.fromDeviceId)
                        // keepSession true keeps the session even if this was the last link.
                        drop(link, true)
                    }
                }
            }
        }
    }

    /**
     * Answers a first offer whose remote description has been applied, and sends
     * the answer, through the invitation if the link has one.
     */
    internal suspend fun answerOffer(link: PeerLink, connection: WebRtcConnection, session: LiveSession, signal: Signal) {
        val answer = localAnswer(link, connection, "could not make an answer", "could not answer") ?: return
        // A link opened by an invitation answers through invites.answer with its negotiation ids;
        // any other link sends an ANSWER signal to the offering device.
        link.invite?.let { invite ->
            sendDescription(link, session, answer.description, "") { description ->
                invites.answer(invite.inviteId, invite.negotiationId, description)
            }
        } ?: sendDescription(link, session, answer.description, "") { description ->
            signaling.send(session.sessionId, signal.fromDeviceId, SignalType.ANSWER, description) is AppResult.Success
        }
        log("answered ${signal.fromDeviceId.take(8)}")
    }

    /**
     * Answers an ICE restart offer whose remote description has been applied.
     */
    internal suspend fun answerRestart(link: PeerLink, connection: WebRtcConnection, session: LiveSession, signal: Signal) {
        val answer = localAnswer(link, connection, "could not answer a restart", "could not answer a restart") ?: return
        // Setting restarted before the send makes a concurrent restart request for this link
        // return early in apply.
        link.restarted = true
        link.lastSeenMillis = System.currentTimeMillis()
        // The prefix lets the peer's apply strip it and treat this as a restart answer.
        sendDescription(link, session, answer.description, "ice-restart:") { description ->
            signaling.send(session.sessionId, signal.fromDeviceId, SignalType.ANSWER, description) is AppResult.Success
        }
        log("answered a restart from ${signal.fromDeviceId.take(8)}")
    }

    /**
     * Makes the local answer and applies it, or logs [noAnswer] (none made) or [notApplied] and
     * gives up on the description; null then.
     */
    private suspend fun localAnswer(link: PeerLink, connection: WebRtcConnection, noAnswer: String, notApplied: String): SessionDescription? {
        // When createAnswer returns null the method ends here, without touching descriptionSent.
        val answer = connection.createAnswer() ?: run {
            log(noAnswer)
            return null
        }
        // The new answer has not been sent yet.
        link.descriptionSent = false
        if (!connection.applyLocal(answer)) {
            // abandonDescription leaves descriptionSent true and heldCandidates empty, the same
            // state sendDescription leaves after sending.
            abandonDescription(link)
            log(notApplied)
            return null
        }
        return answer
    }

    /** Keeps the links open for a while after leaving; shorter when any link runs over a relay. */
    fun armLinger() {
        // A linger already running keeps its original deadline.
        if (leftAtMillis != 0L && lingerJob?.isActive == true) return
        leftAtMillis = System.currentTimeMillis()
        // relayedPath is known only once onFrame has read the stats, and a link with null counts
        // as direct. One relayed link among several gives 30 s.
        val lingerMillis = if (links.values.any { it.relayedPath == true }) 30_000L else 120_000L
        log("keeping the connection for ${lingerMillis / 1000L}s")
        lingerJob = sessionScope.launch {
            delay(lingerMillis)
            // Cancelled by ensure when it reuses the connection, by run, and by stop.
            stop()
        }
    }

    /** Builds a connection ahead of any link, so it can gather while nobody waits on it. */
    fun buildSpare() {
        val now = System.currentTimeMillis()
        // Without an unexpired cached configuration no spare is built.
        val ice = cachedIce?.takeIf { iceUsable(it, now) } ?: return
        synchronized(spareLock) {
            // A spare younger than a minute is still good.
            if (spare != null && now - spareBuiltAtMillis < 60_000L) return
            // The older spare is closed before it is replaced.
            spare?.close()
            spare = WebRtcConnection(peerFactory(), ice, false, avoidRelay, 1, PrefixedLog(this, 0))
            spareBuiltAtMillis = now
            spareIce = ice
        }
        log("a connection is gathering ahead of its link")
        val built = spare
        // Gathering starts outside the lock, and link may take the spare before or during
        // gathering.
        sessionScope.launch { built?.startGathering() }
    }

    /**
     * Removes and closes the prepared connection stored under the given id; an id with none does
     * nothing.
     */
    fun closePreparedInvite(sessionId: String, reason: String) {
        val invite = preparedInvites.remove(sessionId) ?: return
        invite.connection.close()
        log("dropped the prepared answer for ${sessionId.take(8)}: $reason")
    }

    /**
     * Ends one link: cancels its heartbeat, removes and closes it, emits a down event, takes the
     * peer out of every room, forgets its strokes and recounts the diagnostics.
     */
    internal fun drop(link: PeerLink, keepSession: Boolean) {
        log("closing${if (link.invite != null) " the invitation's" else ""} link to ${link.peer.deviceId.take(8)}: dropped")
        // The heartbeat goes first, so it cannot call lostLink on a link being dropped.
        link.heartbeat?.cancel()
        // Removes whatever link is stored for the device, then closes it.
        links.remove(link.peer.deviceId)?.connection?.close()
        // Published as a down event under the current epoch.
        _linkEvents.tryEmit(LinkEvent(epoch, link.generation, false))
        for (members in roomMembers.values) {
            members.remove(link.peer.deviceId)
        }
        publishRoomPeers()
        editCanvas { it.forget(link.peer.deviceId) }
        _diagnostics.update(::withLinkCounts)
        // With keepSession false, dropping the last link ends the session through stop.
        if (links.isEmpty() && !keepSession) {
            stop()
        }
    }

    fun editCanvas(transform: (SessionCanvas) -> SessionCanvas) {
        // transform runs under the lock on the value current at that moment, so concurrent edits
        // from different links apply one after another.
        synchronized(canvasLock) {
            _remoteStrokes.value = transform(_remoteStrokes.value)
        }
    }

    /**
     * Ends the signalling side. If proven links remain they are kept and only the sync is
     * cancelled. Otherwise everything stops, diagnostics turn FAILED and a retry of the last
     * ensure is scheduled.
     */
    fun endSession(reason: String) {
        // Proven links survive the loss of the signalling session.
        if (proven() > 0) {
            signallingGone = true
            // Cancelling job stops run's sync; the proven links keep carrying frames.
            job?.cancel()
            job = null
            log("negotiation window gone, still connected: $reason")
            return
        }
        log("session ended: $reason")
        stop()
        // Replaces the IDLE value that stop left with FAILED, keeping only the log.
        _diagnostics.value = LiveDiagnostics(state = ConnectionState.FAILED, log = _diagnostics.value.log)
        // Schedules a delayed retry of the last ensure.
        retryEnsureSoon(false)
    }

    /**
     * Makes sure this device is live on noteId. It does nothing when a proven link or running
     * session already serves the note, an invitation for it is pending, or a start for it is under
     * way. Otherwise it launches one sync. A reused proven connection has its linger cancelled.
     */
    fun ensure(conversationId: String, noteId: String, creatorUserId: String, localDeviceId: String, localUserId: String) {
        val request = EnsureRequest(conversationId, noteId, creatorUserId, localDeviceId, localUserId)
        // Equality decides whether the budget refills, so repeated calls for the same note keep
        // spending one budget.
        if (lastEnsure != request) {
            lastEnsure = request
            retriesLeft = 6
        }
        val diagnostics = _diagnostics.value
        val invite = outstandingInvite.get()
        // An invitation counts only while it is unexpired and for this same conversation and note.
        val invitePending = invite != null &&
            invite.expiresAtMillis > System.currentTimeMillis() &&
            invite.conversationId == conversationId &&
            invite.noteId == noteId
        val sameNote = this.sessionNoteId == noteId
        // A start for this note, or an incoming join for it, is already running.
        val starting = (job?.isActive == true && startingNoteId == noteId) ||
            (incomingWithoutCanvasJob?.isActive == true && incomingWithoutCanvasNoteId == noteId)
        // With no current session expiresAt counts as 0, so sessionLive is false.
        val sessionLive = (current?.session?.expiresAt ?: 0L) > System.currentTimeMillis()
        // When live on note "A" with a proven peer, ensure("A") reuses the link, while ensure("B")
        // goes on to start or switch.
        val alreadyThere = (diagnostics.peerAuthenticated || (job?.isActive == true && sessionLive)) && sameNote
        if (!alreadyThere && !invitePending && !starting) {
            // One ensure launch at a time.
            if (ensureJob?.isActive == true) return
            if (links.isEmpty()) {
                // Only when no link exists; warmUp is passed true here.
                warmUp(true)
            }
            // The 4-argument syncSession chooses between a fresh start and a window switch.
            ensureJob = sessionScope.launch {
                syncSession(conversationId, noteId, localDeviceId, localUserId)
            }
            return
        }
        // Coming back to a live note cancels any pending linger.
        if (sameNote && diagnostics.peerAuthenticated) {
            leftAtMillis = 0L
            lingerJob?.cancel()
            lingerJob = null
            log("reusing the connection to this note")
        }
    }

    /**
     * Builds the header every outgoing frame starts from; callers copy it and add their payload.
     */
    internal fun envelope(session: LiveSession, deviceId: String, userId: String): EnvelopeDto {
        // The note named is the one on screen, else the session's.
        val viewingNoteId = this.viewingNoteId.ifBlank { session.noteId ?: "" }
        // The room only travels with envelopes about the note the session is in.
        val roomId = if (this.viewingNoteId.isNotBlank() && this.viewingNoteId == this.sessionNoteId) this.roomId else ""
        val messageId = UUID.randomUUID().toString()
        // Each envelope gets a new message id, the next sequence and the first supported protocol
        // version, which send rewrites per peer.
        return EnvelopeDto(LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS.first(), session.sessionId, viewingNoteId, userId, deviceId, messageId, ++sequence, roomId)
    }

    /** Follows the session's room socket, reopening it with backoff until it closes for good. */
    suspend fun followRoom(
        session: LiveSession,
        connected: AtomicBoolean,
        roomRef: AtomicReference<*>,
        onEvent: suspend (RoomEvent) -> Unit
    ) {
        // The backoff doubles with each loss and resets after any event or a kick.
        var backoff = 500L
        while (currentCoroutineContext().isActive) {
            var closed: RoomEvent.Closed? = null
            // collect returns when the socket's flow completes. A Closed event is recorded; every
            // other event marks the room connected and reaches onEvent.
            signaling.rooms.connect(session.sessionId).collect { event ->
                if (event is RoomEvent.Closed) {
                    closed = event
                } else {
                    connected.set(true)
                    backoff = 500L
                    onEvent(event)
                }
            }
            connected.set(false)
            // A flow that ended without Closed ends the follow.
            val event = closed ?: return
            val code = event.code
            // These two close codes end the follow for good.
            if (code == 4410 || code == 4409) {
                log("room closed ($code)")
                return
            }
            // A session that is no longer current is not reopened.
            if (current?.session?.sessionId != session.sessionId) return
            log("room lost ($code); reopening in ${backoff}ms")
            // A nudge ends the wait early and resets the backoff.
            val woken = withTimeoutOrNull(backoff) { roomKick.receive() }
            // Losses with no kick wait 500, 1000, 2000 and 4000 ms, then 8000 ms for every later
            // one.
            backoff = if (woken != null) 500L else (backoff * 2L).coerceAtMost(8000L)
        }
    }

    val roomId: String get() = _room.value

    val sessionNoteId: String get() = _sessionNote.value

    val viewingNoteId: String get() = _viewingNote.value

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
        try {
            // The arguments go to prepareInvitation in order, whose parameters are selfDeviceId,
            // selfUserId, iceConfiguration and enablePerformanceLogging; watchDrawing passes the
            // local device and user ids here.
            return prepareInvitation(session, peerDeviceId, peerKey, iceConfiguration, relayOnly)
        } finally {
            inviting.set(false)
        }
    }

    /**
     * Tells proven peers this device left the current room. forGood travels as the leave's second
     * field, which the receiving onFrame passes on as keepsWork.
     */
    fun leaveRoom(session: LiveSession, deviceId: String, userId: String, forGood: Boolean) {
        val roomId = this.roomId
        if (roomId.isBlank()) return
        // Only proven links are told, and the room itself stays set in _room.
        for (link in links.values) {
            if (link.authenticated) {
                link.connection.send(
                    LiveProtocol.encode(envelope(session, deviceId, userId).copy(roomLeave = RoomLeaveDto(roomId, forGood)))
                )
            }
        }
        // Invites are matched by suffix, so every entry ending with this room id goes.
        roomInvites.removeIf { it.endsWith(":$roomId") }
        log("left room ${roomId.take(8)}")
    }

    override fun onAnswerAvailable(sessionId: String) {
        // trySend on a conflated channel never blocks, and an id with no waiting loop is ignored.
        answeredInvites[sessionId]?.trySend(Unit)
    }

    /** Print one line of the live session's log and keep the last 60 lines in the diagnostics. */
    fun log(line: String) {
        println("NibiLive: $line")
        // takeLast keeps the newest 60, so the 61st line pushes out the first.
        _diagnostics.update { it.copy(log = (it.log + line).takeLast(60)) }
    }

    /**
     * Returns the link for the peer's device, building it when missing. A new link takes the given
     * connection, else a fresh matching spare, else a new WebRtcConnection. It is then numbered,
     * and its channel-open watch and signal collector are launched on sessionScope. Diagnostics
     * are updated in both cases.
     */
    internal fun link(
        peer: LiveMember,
        session: LiveSession,
        localDeviceId: String,
        localUserId: String,
        ice: IceConfiguration,
        relayOnly: Boolean,
        connection: WebRtcConnection?,
        invite: NegotiationRef?,
    ): PeerLink {
        val link = links.getOrPut(peer.deviceId) {
            val factory = peerFactory()
            // A connection gathered ahead is used only while fresh and built for the
            // same ICE settings without relay avoidance; otherwise it is closed.
            val taken = if (connection == null) {
                // The spare is taken out under the lock whether it is used or not, so no other
                // link can take it; a stale or mismatched one is closed.
                synchronized(spareLock) {
                    spare?.let { candidate ->
                        spare = null
                        val fresh = System.currentTimeMillis() - spareBuiltAtMillis < 60_000L
                        // A spare built 45 s earlier for the same ICE, with relayOnly false, is
                        // used; one built 61 s earlier is closed.
                        if (fresh && !relayOnly && spareIce == ice) {
                            candidate
                        } else {
                            candidate.close()
                            null
                        }
                    }
                }
            } else {
                null
            }
            // Redirects the spare's log output to this peer.
            taken?.onDiagnostic = MemberLogger(this, peer, 0)
            if (taken != null) log("using the connection gathered ahead for ${peer.deviceId.take(8)}")
            val created = PeerLink(
                peer = peer,
                connection = connection ?: taken ?: WebRtcConnection(
                    factory,
                    ice,
                    relayOnly,
                    this.avoidRelay,
                    0,
                    MemberLogger(this, peer, 0),
                ),
            )
            log("peer ${peer.deviceId.take(8)}${if (invite != null) " (cold invitation)" else ""}")
            // A link with invite set answers and posts candidates through the invitation.
            created.invite = invite
            created.generation = ++generation
            // Both coroutines are launched on sessionScope rather than a session job, so stop does
            // not cancel them; it closes the connection instead.
            sessionScope.launch {
                ChannelOpenWatch(created, this@LiveSessionController, peer, session, localDeviceId, localUserId, created.connection).run()
            }
            sessionScope.launch {
                created.connection.signals.collect(PeerSignalCollector(this@LiveSessionController, created, session, localDeviceId, localUserId))
            }
            created
        }
        if (link.peer.deviceId == peer.deviceId && link.createdAtMillis < 0L) {
            log("reusing the link to ${peer.deviceId.take(8)}")
        }
        // peerDeviceId keeps the first peer seen, and peers counts the map as it is now.
        _diagnostics.update {
            it.copy(
                peerDeviceId = it.peerDeviceId ?: peer.deviceId,
                peers = links.size,
            )
        }
        return link
    }

    /**
     * Recover a link whose connection was lost: restart ICE once while its channel is
     * still open, renewing the window when signalling is gone, otherwise reconnect.
     */
    internal suspend fun lostLink(link: PeerLink, session: LiveSession, selfDeviceId: String) {
        // A link already replaced or removed only loses its heartbeat.
        if (links[link.peer.deviceId] !== link) {
            link.heartbeat?.cancel()
            return
        }
        // Signalling sockets are reset before any renegotiation is posted.
        signaling.resetConnections()
        // A second loss after a restart, or a closed channel, goes straight to a rebuild, which
        // needs a fresh challenge.
        if (link.restarted || !link.connection.channelIsOpen()) {
            link.authenticated = false
            link.outstanding = null
            reconnect(link)
            return
        }
        // Marked before the first await, so a repeated loss reaches the rebuild branch above.
        link.restarted = true
        link.lastSeenMillis = System.currentTimeMillis()
        // With no window, a new one is asked for first; if that fails, the restart below is still
        // tried.
        if (signallingGone && !renewWindow()) {
            log("still no window; leaving the link to the ordinary path")
        }
        // If the restart or the request could not be sent, one window renewal is tried, followed
        // by one more attempt.
        if (negotiate(link, session, selfDeviceId)) return
        if (!renewWindow()) return
        negotiate(link, session, selfDeviceId)
    }

    /**
     * Restart ICE toward one peer: the device with the lower id restarts it itself,
     * the other asks the peer to.
     */
    internal suspend fun negotiate(link: PeerLink, session: LiveSession, selfDeviceId: String): Boolean {
        // The reconnect window takes precedence over the passed session, so after renewWindow the
        // requests go to the new window.
        val target = reconnectContext?.session ?: session
        // "a1" facing "b2" restarts ICE itself, while "b2" asks "a1" with a BYE carrying
        // "restart-ice", which apply turns into restartIce.
        if (selfDeviceId < link.peer.deviceId) return restartIce(link, target)
        val asked = post(target.sessionId, link.peer.deviceId, SignalType.BYE, "restart-ice")
        if (asked) log("asked ${link.peer.deviceId.take(8)} to restart ICE")
        return asked
    }

    /** Open a link to one more member of the window in use and send it an offer. */
    suspend fun offerTo(
        peer: LiveMember,
        session: LiveSession,
        sessionKey: String,
        turnToken: String,
        ice: IceConfiguration,
        avoidRelay: Boolean,
    ) {
        // A member who left this window is not offered a link to it.
        if (goodbyes.saidIn(session.sessionId, peer.deviceId)) {
            log("not offering to ${peer.deviceId.take(8)}: they left this window")
            return
        }
        // Nor is anyone while another window is being opened.
        val opening = switchingWindowId
        if (opening.isNotBlank() && session.sessionId != opening) {
            log("not offering to ${peer.deviceId.take(8)}: another window is being opened")
            return
        }
        // Nor while another window is the one in use.
        val answering = current?.session?.sessionId
        if (answering != session.sessionId) {
            log("not offering to ${peer.deviceId.take(8)}: another window is in use")
            return
        }
        // sessionKey and turnToken fill link's local device and user ids; reconnect passes its
        // local device and user ids here.
        val link = link(
            peer = peer,
            session = session,
            localDeviceId = sessionKey,
            localUserId = turnToken,
            ice = ice,
            relayOnly = avoidRelay,
            connection = null,
            invite = null,
        )
        // Wakes the sync so it notices the new link.
        wake.trySend(Unit)
        // describe makes the offer; null means none could be made.
        val offer = link.connection.describe()
        if (offer == null) {
            log("could not make an offer")
            return
        }
        // Candidates are held from here until sendDescription sends the offer.
        link.descriptionSent = false
        if (!link.connection.applyLocal(offer)) {
            abandonDescription(link)
            log("could not offer to ${peer.deviceId}")
            return
        }
        // The member may have left, or the window changed, while the offer was made.
        if (goodbyes.saidIn(session.sessionId, peer.deviceId)) {
            abandonDescription(link)
            drop(link, true)
            return
        }
        val openingNow = switchingWindowId
        if (openingNow.isNotBlank() && session.sessionId != openingNow) {
            abandonDescription(link)
            log("offer to ${peer.deviceId.take(8)} dropped: another window is in use")
            return
        }
        if (current?.session?.sessionId != session.sessionId) {
            abandonDescription(link)
            log("offer to ${peer.deviceId.take(8)} dropped: another window is in use")
            return
        }
        // The glare rule in apply measures how long this offer has gone unanswered from here.
        link.offeredAtMillis = System.currentTimeMillis()
        // A link replaced meanwhile (the peer's own offer won the glare) sends nothing: it is left to
        // whoever replaced it.
        val sent = sendDescription(link, session, offer.description, "") { sdp ->
            links[peer.deviceId] === link && post(session.sessionId, peer.deviceId, SignalType.OFFER, sdp)
        }
        // A send that failed because the link was replaced ends quietly.
        if (!sent && links[peer.deviceId] !== link) return
        if (!sent && current?.session?.sessionId == session.sessionId && links.isEmpty()) {
            // Nothing else holds the session open.
            endSession("could not offer to ${peer.deviceId.take(8)}")
            return
        }
        log("offered to ${peer.deviceId.take(8)}")
    }

    /**
     * Handles one data-channel frame from the link. It records activity and decodes the envelope.
     * Frames for another note or room, or naming another sender, are dropped, and room, comment,
     * fill, style and heartbeat frames are refused before authentication. The rest is dispatched
     * in order: probes, heartbeats, hello, room frames, comments, idea rolls, challenges, fills,
     * styles, strokes, images and stickers. Last comes the auth response that proves the peer.
     */
    internal suspend fun onFrame(
        link: PeerLink,
        bs: ByteArray,
        session: LiveSession,
        localDeviceId: String,
        localUserId: String,
    ) {
        val peer = link.peer
        val connection = link.connection
        // Counted before decoding, so dropped and undecodable frames count too.
        _diagnostics.update { it.copy(framesReceived = it.framesReceived + 1) }
        // Measured once, and only when the channel-open time is known.
        if (link.firstFrameAtMillis == 0L && link.channelOpenedAtMillis != 0L) {
            link.firstFrameAtMillis = System.currentTimeMillis()
            log(
                "first frame from ${link.peer.deviceId.take(8)} " +
                    "${link.firstFrameAtMillis - link.channelOpenedAtMillis}ms after the channel opened",
            )
        }
        // Frames prove the link alive, so a later loss may restart ICE again rather than rebuild.
        if (link.restarted) {
            link.restarted = false
            log("link to ${link.peer.deviceId.take(8)} carrying frames again")
        }
        // Any frame, not only a pong, keeps sendHeartbeats from declaring the peer lost.
        link.lastSeenMillis = System.currentTimeMillis()
        val dto = LiveProtocol.decode(bs)
        if (dto == null) {
            log("undecodable frame dropped")
            return
        }
        val viewingNoteId = this.viewingNoteId
        val roomId = this.roomId

        // Canvas frames that belong to another note or room are not drawn here.
        val isCanvasFrame = dto.strokeBegin != null || dto.strokePoints != null || dto.strokeEnd != null ||
            dto.strokeCancel != null || dto.stickerPlace != null || dto.stickerWithdraw != null ||
            dto.stickerImageChunk != null || dto.fillBegin != null || dto.fillChunk != null ||
            dto.fillWithdraw != null || dto.styleEdit != null || dto.styleWithdraw != null ||
            dto.ideaRoll != null
        // Both ids must be non-blank to differ. A frame for note "n1" while "n2" is viewed is
        // dropped, while a frame without a note id is kept.
        val elsewhere = when {
            !isCanvasFrame -> null
            dto.noteId.isNotBlank() && viewingNoteId.isNotBlank() && dto.noteId != viewingNoteId -> "another note"
            dto.roomId.isNotBlank() && roomId.isNotBlank() && dto.roomId != roomId -> "another room"
            else -> null
        }
        if (elsewhere != null) {
            log("frame for $elsewhere dropped")
            return
        }
        // Canvas frames are attributed to the device at the other end of this link only.
        if (isCanvasFrame && dto.senderDeviceId.isNotEmpty() &&
            (dto.senderDeviceId != peer.deviceId || dto.senderUserId != peer.userId)
        ) {
            log("frame from ${peer.deviceId.take(8)} naming another sender dropped")
            return
        }

        // Strokes, images and stickers are refused further down. Hello, probes, challenges and
        // auth responses are let through, since the handshake needs them.
        if (!link.authenticated) {
            val kind = when {
                dto.roomInvite != null -> "room invite"
                dto.roomJoin != null -> "room join"
                dto.roomLeave != null -> "room leave"
                dto.roomCommitted != null -> "room committed"
                dto.liveComment != null -> "live comment"
                dto.ideaRoll != null -> "idea roll"
                dto.roomClosed != null -> "room closed"
                dto.fillBegin != null -> "fill begin"
                dto.fillChunk != null -> "fill chunk"
                dto.fillWithdraw != null -> "fill withdraw"
                dto.styleEdit != null -> "style edit"
                dto.styleWithdraw != null -> "style withdraw"
                dto.heartbeatPing != null -> "heartbeat"
                else -> null
            }
            if (kind != null) {
                log("$kind before auth dropped")
                return
            }
        }

        // Probes need no authentication. A probe is echoed back with the same index and nonce, and
        // an echo is matched against the time stored by probe.
        val linkProbe = dto.linkProbe
        if (linkProbe != null) {
            val now = System.currentTimeMillis()
            val index = linkProbe.index
            if (!linkProbe.echo) {
                val channelOpenedAtMillis = link.channelOpenedAtMillis
                log(
                    "probe $index from ${link.peer.deviceId.take(8)} arrived " +
                        if (channelOpenedAtMillis == 0L) {
                            "before our channel opened"
                        } else {
                            "${now - channelOpenedAtMillis}ms after our channel opened"
                        },
                )
                link.connection.send(
                    LiveProtocol.encode(
                        envelope(session, localDeviceId, localUserId).copy(
                            linkProbe = LinkProbeDto(linkProbe.index, linkProbe.nonce, true),
                        ),
                    ),
                )
                return
            }
            // Removed so each round is measured at most once; an echo with the wrong nonce is
            // ignored.
            val sentAtMillis = link.probeSentAtMillis.remove(index)
            if (sentAtMillis != null && linkProbe.nonce == link.probeNonce) {
                log("probe $index to ${link.peer.deviceId.take(8)} round trip ${now - sentAtMillis}ms")
            }
            return
        }

        val protocolVersion = dto.protocolVersion
        // Decoded here but used only after the branches below, so a frame that also carries a
        // heartbeat or hello returns before any stroke is drawn.
        val strokeOperation: LiveStrokeOperation? = run {
            val strokeBegin = dto.strokeBegin
            val strokePoints = dto.strokePoints
            val strokeEnd = dto.strokeEnd
            val strokeCancel = dto.strokeCancel
            when {
                strokeBegin != null -> {
                    val brushVersion = strokeBegin.brushVersion
                    // Wire numbers 0 to 14 map to tools, and any other number rejects the stroke.
                    val tool = when (strokeBegin.tool) {
                        0 -> Tool.BRUSH
                        1 -> Tool.ERASER
                        2 -> Tool.PEN
                        3 -> Tool.HIGHLIGHTER
                        4 -> Tool.FILL
                        5 -> Tool.PENCIL
                        6 -> Tool.MARKER
                        7 -> Tool.AIRBRUSH
                        8 -> Tool.CALLIGRAPHY
                        9 -> Tool.CRAYON
                        10 -> Tool.NEON
                        11 -> Tool.CHALK
                        12 -> Tool.RAINBOW
                        13 -> Tool.WATERCOLOUR
                        14 -> Tool.GLITTER
                        else -> null
                    }
                    // protocolVersion is the sender's envelope version. Glitter colours need
                    // version 4 or later, and a zero width or an empty id also rejects the stroke.
                    if (tool == null || strokeBegin.width <= 0f || strokeBegin.strokeId.isEmpty() ||
                        (strokeBegin.glitterColorsArgb.isNotEmpty() && protocolVersion < 4)
                    ) {
                        return@run null
                    }
                    // A brush version below 1 is treated as 1.
                    if (!validGlitterColors(
                            tool,
                            brushVersion.coerceAtLeast(1),
                            strokeBegin.colorArgb,
                            strokeBegin.glitterColorsArgb,
                        )
                    ) {
                        return@run null
                    }
                    // Brush recipes arrive only from protocol 5 on.
                    val recipe = if (strokeBegin.brushRecipeJson.isEmpty()) {
                        null
                    } else {
                        // A recipe that does not decode rejects the stroke rather than drawing it
                        // without the recipe.
                        if (protocolVersion < 5) return@run null
                        BrushRecipeJson.decode(strokeBegin.brushRecipeJson) ?: return@run null
                    }
                    // Compared with the raw brushVersion, so version 0 with a recipe for version 1
                    // is rejected.
                    if (recipe != null && (recipe.baseTool != tool || recipe.baseVersion != brushVersion)) {
                        return@run null
                    }
                    LiveStrokeOperation.Begin(
                        strokeBegin.strokeId,
                        tool,
                        strokeBegin.colorArgb,
                        strokeBegin.width,
                        strokeBegin.points.map(::normalized),
                        brushVersion.coerceAtLeast(1),
                        strokeBegin.glitterColorsArgb,
                        recipe,
                    )
                }
                strokePoints != null ->
                    if (strokePoints.strokeId.isNotEmpty()) {
                        LiveStrokeOperation.Points(
                            strokePoints.strokeId,
                            strokePoints.points.map(::normalized),
                        )
                    } else {
                        null
                    }
                strokeEnd != null ->
                    if (strokeEnd.strokeId.isNotEmpty()) LiveStrokeOperation.End(strokeEnd.strokeId) else null
                strokeCancel != null ->
                    if (strokeCancel.strokeId.isNotEmpty()) LiveStrokeOperation.Cancel(strokeCancel.strokeId) else null
                else -> null
            }
        }

        val stickerImageChunk = dto.stickerImageChunk
        // An empty image id makes the chunk null.
        val imageChunk = if (stickerImageChunk != null && stickerImageChunk.imageId.isNotEmpty()) {
            LiveImageChunk(
                stickerImageChunk.imageId,
                stickerImageChunk.data,
                stickerImageChunk.index,
                stickerImageChunk.count,
            )
        } else {
            null
        }
        val stickerOperation = decode(dto)

        // Replies with the ping's own nonce; only proven links reach this point.
        if (dto.heartbeatPing != null) {
            val reply = envelope(session, localDeviceId, localUserId)
            connection.send(
                LiveProtocol.encode(
                    reply.copy(heartbeatPong = HeartbeatPongDto(dto.heartbeatPing!!.nonce)),
                ),
            )
            return
        }
        // A pong needs nothing more, since the frame already refreshed lastSeenMillis.
        if (dto.heartbeatPong != null) {
            return
        }

        val hello = dto.hello
        if (hello != null) {
            val supported = hello.supportedProtocolVersions
            // The chosen version is the first one in this build's list that the peer also lists.
            val version = LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS.firstOrNull { it in supported }
            if (version == null) {
                log("peer speaks no version this build understands")
                _diagnostics.update { it.copy(state = ConnectionState.FAILED) }
                drop(link, false)
                return
            }
            link.protocolVersion = version
            // These capabilities decide later sends: fill geometry, comments and idea rolls.
            link.readsDeflatedFills = hello.fillGeometryKinds.contains(3)
            link.supportsComments = hello.supportsComments
            link.supportsIdeaRolls = hello.supportsIdeaRolls
            // Republished because supportsComments changes the CommentPeer entries.
            publishRoomPeers()
            return
        }

        val roomInvite = dto.roomInvite
        if (roomInvite != null) {
            onRoomInvite(link, roomInvite.roomId, session, localDeviceId, localUserId)
            return
        }
        val roomJoin = dto.roomJoin
        if (roomJoin != null) {
            onRoomJoin(link, roomJoin.roomId)
            return
        }
        val roomLeave = dto.roomLeave
        if (roomLeave != null) {
            onRoomLeave(link, roomLeave.roomId, roomLeave.keepsWork)
            return
        }
        val roomCommitted = dto.roomCommitted
        if (roomCommitted != null) {
            // A commit counts only for the current, non-blank room.
            if (roomCommitted.roomId.isNotBlank() && roomCommitted.roomId == this.roomId) {
                val from = link.peer
                _commits.tryEmit(
                    RoomCommit(
                        from.deviceId,
                        from.userId,
                        roomCommitted.markIds.toSet(),
                        roomCommitted.commentIds.toSet(),
                    ),
                )
                log("${link.peer.deviceId.take(8)} posted ${roomCommitted.markIds.size} marks")
            }
            return
        }
        val liveComment = dto.liveComment
        if (liveComment != null) {
            onLiveComment(link, dto, liveComment)
            return
        }
        val ideaRoll = dto.ideaRoll
        if (ideaRoll != null) {
            val members = roomMembers[this.roomId]
            // Only a peer recorded in the current room may send idea rolls.
            if (members != null && link.peer.deviceId in members) {
                _incomingIdeaRolls.tryEmit(ideaRoll)
                return
            }
            log("idea roll dropped (sender not in room)")
            return
        }
        val roomClosed = dto.roomClosed
        if (roomClosed != null) {
            // The peer leaves only the room named.
            roomMembers[roomClosed.roomId]?.remove(link.peer.deviceId)
            publishRoomPeers()
            val reason = roomClosed.reason.takeUnless { it.isBlank() }?.let { " ($it)" }
            log("the drawing in room ${roomClosed.roomId.take(8)} ended${reason ?: ""}")
            return
        }

        val authChallenge = dto.authChallenge
        if (authChallenge != null) {
            // A challenge that cannot be built from these values counts as malformed.
            val challenge = runCatching {
                PeerChallenge(
                    session.sessionId,
                    peer.deviceId,
                    localDeviceId,
                    authChallenge.nonce,
                    authChallenge.expiresAtMillis,
                )
            }.getOrNull()
            if (challenge == null) {
                log("malformed challenge dropped")
                return
            }
            val challengedAtMillis = System.currentTimeMillis()
            val signed = if (forgeSignatures) {
                val preimage = challenge.preimage()
                val generator = KeyPairGenerator.getInstance("EC")
                generator.initialize(ECGenParameterSpec("secp256r1"))
                val keyPair = generator.generateKeyPair()
                val signature = Signature.getInstance("SHA256withECDSA")
                signature.initSign(keyPair.private)
                signature.update(preimage)
                val forged = signature.sign()
                log("signing with a forged key on purpose")
                AppResult.Success(forged)
            } else {
                signer.sign(challenge.preimage())
            }
            // The signature goes back in an auth response. A signing failure is only logged,
            // leaving the peer's challenge to expire.
            when (signed) {
                is AppResult.Success -> {
                    connection.send(
                        LiveProtocol.encode(
                            envelope(session, localDeviceId, localUserId).copy(
                                authResponse = AuthResponseDto(signed.value),
                            ),
                        ),
                    )
                    log(
                        "answered ${peer.deviceId.take(8)}'s challenge in " +
                            "${System.currentTimeMillis() - challengedAtMillis}ms",
                    )
                }
                is AppResult.Failure -> log("cannot sign: ${signed.error}")
            }
            return
        }

        if (dto.fillBegin != null) {
            // Fills need a proven link and a protocol of 3 or more negotiated through hello, not
            // the envelope's version.
            if (link.authenticated && link.protocolVersion >= 3) {
                val fillBegin = dto.fillBegin
                val begin = if (fillBegin != null && fillBegin.fillId.isNotBlank() &&
                    fillBegin.authorUserId.isNotBlank() && fillBegin.authorDeviceId.isNotBlank()
                ) {
                    LiveFillOperation.Begin(
                        fillBegin.gridWidth,
                        fillBegin.gridHeight,
                        fillBegin.algorithmVersion,
                        fillBegin.colorArgb,
                        fillBegin.totalBytes,
                        fillBegin.chunkCount,
                        fillBegin.geometryKind,
                        fillBegin.fillId,
                        fillBegin.authorUserId,
                        fillBegin.authorDeviceId,
                        fillBegin.sha256,
                    )
                } else {
                    null
                }
                if (begin == null) {
                    log("malformed fill begin dropped")
                    return
                }
                // A peer may only begin fills that it authored.
                if (begin.authorUserId == link.peer.userId && begin.authorDeviceId == link.peer.deviceId) {
                    // At most 4 fills per link are assembled at once; a begin for an id already in
                    // flight replaces its assembler.
                    if (link.fillAssemblies.size >= 4 && !link.fillAssemblies.containsKey(begin.fillId)) {
                        log("too many in-flight peer fills")
                        return
                    }
                    link.fillAssemblies[begin.fillId] = LiveFillAssembler(begin)
                    link.fillStarted[begin.fillId] = System.currentTimeMillis()
                    log("fill ${begin.fillId.take(8)} begins: ${begin.totalBytes} bytes")
                    return
                }
                log("fill author does not match authenticated peer")
                return
            }
            log("fill begin before v3 auth dropped")
            return
        }
        if (dto.fillChunk != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val fillChunk = dto.fillChunk
                // index must lie within count: index 3 of count 3 is malformed, and so is an empty
                // chunk.
                val chunk = if (fillChunk != null && fillChunk.fillId.isNotBlank() && fillChunk.count > 0 &&
                    fillChunk.index >= 0 && fillChunk.index < fillChunk.count && fillChunk.data.isNotEmpty()
                ) {
                    LiveFillChunk(fillChunk.fillId, fillChunk.index, fillChunk.count, fillChunk.data)
                } else {
                    null
                }
                if (chunk == null) {
                    log("malformed fill chunk dropped")
                    return
                }
                val assembler = link.fillAssemblies[chunk.fillId]
                if (assembler == null) {
                    log("orphan fill chunk dropped")
                    return
                }
                // An invalid transfer is discarded whole; a complete one is drawn and its timing
                // logged.
                when (val result = assembler.accept(chunk)) {
                    LiveFillAssembler.Result.InProgress -> Unit
                    LiveFillAssembler.Result.Invalid -> {
                        link.fillAssemblies.remove(chunk.fillId)
                        log("invalid peer fill transfer dropped")
                    }
                    is LiveFillAssembler.Result.Complete -> {
                        link.fillAssemblies.remove(chunk.fillId)
                        val startedAtMillis = link.fillStarted.remove(chunk.fillId)
                        val arrivedAtMillis = System.currentTimeMillis()
                        val sender = senderOf(dto)
                        editCanvas { it.applyRemoteFill(link.peer, sender, result) }
                        // Null when the begin time is missing.
                        val transferMillis = startedAtMillis?.let { arrivedAtMillis - it }
                        val applyMillis = System.currentTimeMillis() - arrivedAtMillis
                        log(
                            "fill ${chunk.fillId.take(8)} arrived in ${transferMillis}ms, " +
                                "applied in ${applyMillis}ms",
                        )
                    }
                }
                return
            }
            log("fill chunk before v3 auth dropped")
            return
        }
        if (dto.styleEdit != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val styleEdit = dto.styleEdit
                // StyleEdit may throw on bad values, and runCatching turns that into a malformed
                // edit.
                val edit = if (styleEdit != null) {
                    runCatching {
                        StyleEdit(
                            styleEdit.colorArgb,
                            styleEdit.editId,
                            styleEdit.authorUserId,
                            styleEdit.authorDeviceId,
                            styleEdit.targetId,
                        )
                    }.getOrNull()
                } else {
                    null
                }
                if (edit == null) {
                    log("malformed style edit dropped")
                    return
                }
                val sender = senderOf(dto)
                editCanvas { it.applyRemoteStyleEdit(link.peer, sender, edit) }
                return
            }
            log("style edit before v3 auth dropped")
            return
        }
        if (dto.styleWithdraw != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val editId = dto.styleWithdraw?.editId?.takeUnless { it.isBlank() }
                if (editId == null) {
                    log("malformed style withdraw dropped")
                    return
                }
                editCanvas(PeerMarkRemover(link, editId, 0))
                return
            }
            log("style withdraw before v3 auth dropped")
            return
        }
        if (dto.fillWithdraw != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val fillId = dto.fillWithdraw?.fillId?.takeUnless { it.isBlank() }
                if (fillId == null) {
                    log("malformed fill withdraw dropped")
                    return
                }
                // Also discards a fill that is still being assembled.
                link.fillAssemblies.remove(fillId)
                editCanvas(PeerMarkRemover(link, fillId, 1))
                return
            }
            log("fill withdraw before v3 auth dropped")
            return
        }
        if (strokeOperation != null) {
            if (!link.authenticated) {
                log("stroke before auth dropped")
                return
            }
            val sender = senderOf(dto)
            editCanvas { it.applyRemoteStroke(peer, sender, strokeOperation) }
            return
        }
        if (imageChunk != null) {
            if (!link.authenticated) {
                log("image before auth dropped")
                return
            }
            // accept returns the new assembly and, once every chunk is in, the image bytes.
            val (assembly, bytes) = link.images.accept(imageChunk)
            link.images = assembly
            if (bytes == null) {
                return
            }
            // Saved so stickers can reference it; a refusal is only logged.
            when (val stored = stickers.savePeerImage(imageChunk.imageId, bytes)) {
                is AppResult.Success<*> -> Unit
                is AppResult.Failure -> log("peer image rejected: ${stored.error}")
            }
            return
        }
        if (stickerOperation != null) {
            if (!link.authenticated) {
                log("image op before auth dropped")
                return
            }
            val sender = senderOf(dto)
            editCanvas { it.applyRemoteSticker(peer, sender, stickerOperation) }
            return
        }
        // Nothing else was recognised, so the frame is ignored.
        if (dto.authResponse == null) {
            return
        }

        // Only an answer to a challenge this side is still waiting on counts.
        val outstanding = link.outstanding
        if (outstanding == null) {
            log("unsolicited auth response dropped")
            return
        }
        // Checks the signature against the peer's identity key at the current time, with the
        // shared ledger taking part.
        val rejection = PeerAuthentication.verify(
            outstanding,
            dto.authResponse!!.signature,
            peer.identityPublicKey,
            System.currentTimeMillis(),
            ledger,
        )
        // A refused peer is dropped with keepSession false, so the session stops if this was its
        // last link.
        if (rejection != null) {
            log("peer refused: $rejection")
            _diagnostics.update {
                it.copy(
                    state = ConnectionState.FAILED,
                    rejection = rejection,
                    failure = LiveFailure.PEER_REFUSED,
                )
            }
            drop(link, false)
            return
        }
        link.authenticated = true
        link.outstanding = null
        link.lastSeenMillis = System.currentTimeMillis()
        // Any previous heartbeat loop is replaced, so one loop runs per link.
        link.heartbeat?.cancel()
        link.heartbeat = sessionScope.launch {
            sendHeartbeats(link, session, localDeviceId, localUserId)
        }
        announceRoom(link, session, localDeviceId, localUserId)
        // A proven peer refills the ensure budget and clears its rebuild count.
        retriesLeft = 6
        rebuilds.remove(peer.deviceId)
        usage.count("live_peers")
        _linkEvents.tryEmit(LinkEvent(epoch, link.generation, true))
        log(
            "peer ${peer.deviceId.take(8)} authenticated (" +
                "${System.currentTimeMillis() - link.challengedAtMillis}ms after challenging)",
        )
        _diagnostics.update {
            it.copy(
                state = ConnectionState.CONNECTED,
                provenPeers = proven(),
                provenPeerIdentities = provenIdentities(),
                peerAuthenticated = true,
                failure = null,
                connectedAtMillis = System.currentTimeMillis(),
            )
        }

        // Reports whether the selected candidate pair goes direct or through a relay.
        val path = suspendCancellableCoroutine<String?> { continuation ->
            connection.connection.getStats { report ->
                continuation.resume(connection.selectedPath(report))
            }
        }
        // The path comes from the stats of the selected candidate pair; null leaves relayedPath
        // unknown.
        if (path != null) {
            // Any path containing "relay" counts as relayed, and armLinger then keeps the links 30
            // s instead of 120 s.
            link.relayedPath = path.contains("relay")
            usage.count(if (link.relayedPath == true) "live_link_turn" else "live_link_direct")
            log("path $path")
            _diagnostics.update { it.copy(selectedPath = path) }
        }
    }

    /**
     * Passes a peer's comment to incomingComments only when all of these hold: it is for the
     * current room, the peer is a room member, and the envelope names this link's peer. The id
     * must also be 1 to 64 characters and the body must pass the length rules. Otherwise the
     * reason is logged.
     */
    internal fun onLiveComment(link: PeerLink, envelope: EnvelopeDto, dto: LiveCommentDto) {
        // Inbound comments must match the current room + sender identity.
        val roomId = this.roomId
        val rslMembers = roomMembers[roomId]
        val senderIsInRoom = rslMembers?.contains(link.peer.deviceId) ?: false

        val drop = when {
            roomId.isBlank() || envelope.roomId != roomId -> "wrong room"
            !senderIsInRoom -> "sender not in room"
            envelope.senderDeviceId != link.peer.deviceId ||
                envelope.senderUserId != link.peer.userId -> "sender mismatch"
            dto.commentId.isBlank() || dto.commentId.length > 64 -> "bad id"
            run {
                val body = dto.body
                val rejection = when {
                    body.isBlank() -> CommentRejection.BLANK
                    // A body over 8192 UTF-8 bytes is too long before any character counting.
                    body.toByteArray(Charsets.UTF_8).size > 8192 -> CommentRejection.TOO_LONG
                    else -> {
                        // The length limit counts user-perceived characters.
                        val characters = BreakIterator.getCharacterInstance()
                        characters.setText(body)
                        var count = 0
                        // next() steps over grapheme clusters, so an emoji with a skin-tone
                        // modifier counts once; 280 such characters pass and 281 do not.
                        while (characters.next() != BreakIterator.DONE) {
                            count++
                        }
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
        // The note recorded is the one on screen when the comment arrives.
        _incomingComments.tryEmit(
            IncomingComment(
                deviceId = link.peer.deviceId,
                userId = link.peer.userId,
                roomId = roomId,
                clientTimestampMillis = dto.clientTimestampMillis,
                noteId = this.viewingNoteId,
                commentId = dto.commentId,
                body = dto.body,
            ),
        )
    }

    /** Joins the room a peer invited this device to, when it is the current room and this
     * device is viewing the session's note; otherwise the invite is only logged. */
    internal fun onRoomInvite(
        link: PeerLink,
        roomId: String,
        session: LiveSession,
        myDeviceId: String,
        myUserId: String,
    ): Unit {
        if (roomId.isBlank()) return
        if (roomId != this.roomId) {
            log("${link.peer.deviceId.take(8)} invited this device to another room")
            return
        }
        if (this.viewingNoteId.isBlank() || this.viewingNoteId != this.sessionNoteId) {
            log("not on this drawing's canvas; not joining room ${roomId.take(8)}")
            return
        }
        // Joining locally first makes the peer a member before the join reply goes out.
        onRoomJoin(link, roomId)
        // The receiver envelope is built first and increments sequence, so RoomJoinDto carries
        // that same envelope's sequence.
        link.connection.send(
            LiveProtocol.encode(
                envelope(session, myDeviceId, myUserId).copy(
                    roomJoin = RoomJoinDto(roomId, sequence),
                ),
            ),
        )
    }

    /**
     * Reacts to a push about a signal. Nudges naming an ended note are ignored, and a nudge for
     * the current session wakes the sync. A nudge for another session may start
     * onIncomingWithoutCanvas to join it. That needs the app in front, the same note or none on
     * screen, and nothing already serving or starting that note.
     */
    override fun onNudge(nudge: SignalNudge) {
        // A nudge naming a note whose session has ended is not answered.
        nudge.noteId?.let { noteId ->
            val alreadyEnded = synchronized(endedNotes) { endedNotes.ids.contains(noteId) }
            if (alreadyEnded) {
                log(
                    "not answering ${nudge.fromDeviceId.take(8)}: " +
                        "that note has ended",
                )
                return
            }
        }
        // A nudge shows the device is active again, so its goodbye no longer blocks offers.
        if (nudge.fromDeviceId.isNotBlank()) {
            goodbyes.forget(nudge.sessionId, nudge.fromDeviceId)
        }
        if (nudge.sessionId != _diagnostics.value.sessionId) {
            // A nudge for another session: answer its offer without an open canvas, unless
            // this device is drawing another note or something already serves this note.
            if (nudge.messageType == "ANSWER") return
            // Without a note there is nothing to join.
            val noteId = nudge.noteId?.takeIf { it.isNotEmpty() } ?: return
            if (!foreground.isForeground()) return
            if (this.viewingNoteId.isNotBlank() && this.viewingNoteId != noteId) {
                log(
                    "not answering ${nudge.fromDeviceId.take(8)}'s offer: somebody is " +
                        "drawing another note",
                )
                return
            }
            val alreadyServing = this.sessionNoteId == noteId &&
                (
                    _diagnostics.value.peerAuthenticated ||
                        (job?.isActive == true && nudge.sessionId == _diagnostics.value.sessionId)
                    )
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
                // Recorded before the launch, so ensure and later nudges see the note as starting.
                incomingWithoutCanvasNoteId = noteId
                if (links.isEmpty()) warmUp(true)
                val answer = sessionScope.launch { onIncomingWithoutCanvas(nudge, noteId) }
                incomingWithoutCanvasJob = answer
                // Cleared only while the field still holds this job, so a newer job is not erased.
                answer.invokeOnCompletion {
                    if (incomingWithoutCanvasJob === answer) incomingWithoutCanvasJob = null
                }
            }
            return
        }
        // Same session, so the sync is only woken.
        log("nudged by ${nudge.fromDeviceId.take(8)}")
        wake.trySend(Unit)
    }

    /** Records [link]'s peer as a member of [roomId]; for the current room the canvas is
     * updated for that peer. */
    internal fun onRoomJoin(link: PeerLink, roomId: String) {
        if (roomId.isBlank()) return
        // One concurrent set per room, created on the first join.
        val consumerControl = roomMembers.computeIfAbsent(roomId) {
            java.util.Collections.newSetFromMap(java.util.concurrent.ConcurrentHashMap())
        }
        // Logged only the first time, though peers and canvas are refreshed on every join.
        if (consumerControl.add(link.peer.deviceId)) {
            log("peer ${link.peer.deviceId.take(8)} is in room ${roomId.take(8)}")
        }
        publishRoomPeers()
        if (roomId == this.roomId) {
            // Only the current room's canvas changes.
            editCanvas(PeerCanvasUpdate(link, 0))
        }
    }

    /** Removes [link]'s peer from [roomId]; for the current room its canvas state is edited
     * on [teardown], otherwise its strokes are forgotten. */
    internal fun onRoomLeave(link: PeerLink, roomId: String, teardown: Boolean) {
        if (roomId.isBlank()) return
        // teardown is the leave's keepsWork flag.
        roomMembers[roomId]?.remove(link.peer.deviceId)
        publishRoomPeers()
        log("peer ${link.peer.deviceId.take(8)} left room ${roomId.take(8)}")
        if (roomId == this.roomId) {
            // When it is set, the peer's canvas entry is edited through PeerCanvasUpdate;
            // otherwise the peer's strokes are forgotten.
            if (teardown) {
                editCanvas(PeerCanvasUpdate(link, 1))
            } else {
                editCanvas { it.forget(link.peer.deviceId) }
            }
        }
    }

    /**
     * Returns the shared factory, initializing WebRTC on first use.
     */
    fun peerFactory(): PeerConnectionFactory {
        // Fast path without the lock once the factory is built.
        factory?.let { return it }
        return synchronized(factoryLock) {
            // Checked again inside the lock, so two first callers do not both initialize.
            factory ?: run {
                PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context.applicationContext)
                        .createInitializationOptions(),
                )
                if (verboseLogging) {
                    // verboseLogging is read only here.
                    Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO)
                }
                PeerConnectionFactory.builder().createPeerConnectionFactory().also {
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
        // A socket is used only when one is already open for this session.
        val socket = rooms.open[sessionId]
        // No socket, or a send that returns false, falls back to the signalling service.
        val sent = socket?.send(
            rooms.json.encodeToString(
                LiveRoomSockets.OutgoingFrame.serializer(),
                LiveRoomSockets.OutgoingFrame(toDeviceId, type.name, payload),
            ),
        ) ?: false
        if (sent) return true
        // Gives up after 10 s; a timeout and a refusal are logged differently, and both return
        // false.
        val result = withTimeoutOrNull(10_000L) {
            signaling.send(sessionId, toDeviceId, type, payload)
        }
        when (result) {
            is AppResult.Failure -> log("$type to ${toDeviceId.take(8)} refused: ${result.error}")
            null -> log("$type to ${toDeviceId.take(8)} timed out")
            is AppResult.Success<*> -> {}
        }
        return result is AppResult.Success
    }

    /** Posts a local candidate batch; it is addressed to the reconnect session when one is set. */
    internal suspend fun postCandidates(peer: PeerLink, session: LiveSession, payload: String) {
        val candidates = decodeCandidates(payload)
        log("candidates x${candidates.size} to ${peer.peer.deviceId.take(8)}")
        // The reconnect window's id takes precedence, so candidates follow the offer into a
        // renewed window.
        val addressSession = reconnectContext?.session?.sessionId ?: session.sessionId
        post(addressSession, peer.peer.deviceId, SignalType.ICE, payload)
    }

    /** Posts the guest's candidate batch through the invite. */
    /** Sends a candidate batch through [link]'s invitation when it has one, else through the session. */
    internal suspend fun postBatch(link: PeerLink, session: LiveSession, batch: String) {
        val invite = link.invite
        if (invite == null) postCandidates(link, session, batch) else postInviteCandidates(link, invite, batch)
    }

    /**
     * Decodes the batch back into single candidates for the invitation call; a refusal is only
     * logged.
     */
    internal suspend fun postInviteCandidates(
        peer: PeerLink,
        invite: NegotiationRef,
        payload: String,
    ) {
        val candidates = decodeCandidates(payload)
        log("candidates x${candidates.size} to ${peer.peer.deviceId.take(8)} (invite)")
        when (invites.sendCandidates(invite.inviteId, invite.negotiationId, candidates)) {
            is AppResult.Success<*> -> {}
            is AppResult.Failure -> log("invite candidates refused for ${peer.peer.deviceId.take(8)}")
        }
    }

    /**
     * Offers a connection to the other member of [session] and returns whether an invitation
     * was sent.
     */
    suspend fun prepareInvitation(
        session: LiveSession,
        selfDeviceId: String,
        selfUserId: String,
        iceConfiguration: IceConfiguration,
        enablePerformanceLogging: Boolean,
    ): Boolean {
        val noteId = session.noteId ?: return false
        val existing = outstandingInvite.get()
        if (existing != null && existing.noteId == noteId && existing.expiresAtMillis > System.currentTimeMillis()) {
            // A previous offer for this note is still outstanding.
            log("still waiting on the invitation sent a moment ago")
            return false
        }

        // enablePerformanceLogging goes into the constructor slot that link fills with relayOnly,
        // and into link below in the same position.
        val connection = WebRtcConnection(
            peerFactory(),
            iceConfiguration,
            enablePerformanceLogging,
            avoidRelay,
            0,
            PrefixedLog(this, 1),
        )
        // addIfAbsent keeps duplicate candidates out.
        val gathered = java.util.concurrent.CopyOnWriteArrayList<String>()
        val gathering = sessionScope.launch {
            connection.gatherLocalCandidates().collect { candidate -> gathered.addIfAbsent(candidate) }
        }

        // describe makes the offer; failure cancels gathering and closes the connection.
        val offer = connection.describe()
        if (offer == null) {
            gathering.cancel()
            connection.close()
            return false
        }
        if (!connection.applyLocal(offer)) {
            gathering.cancel()
            connection.close()
            return false
        }

        // Send whatever candidates have been gathered after a short wait
        // rather than waiting for the whole set.
        kotlinx.coroutines.delay(250)
        gathering.cancel()
        // Whatever arrived within 250 ms goes with the invitation; candidates gathered later are
        // not in this list.
        val candidates = gathered.toList()

        // The first member that is not this device; null when there is none, which leaves
        // toDeviceId null.
        val peer = session.members.firstOrNull { it.deviceId != selfDeviceId }
        val created = appResultOf(invites.io) {
            invites.create(
                conversationId = session.conversationId,
                noteId = noteId,
                offer = offer.description,
                candidates = candidates,
                toDeviceId = peer?.deviceId,
            )
        }
        // A failed create closes the connection and returns false.
        val invite: LiveInvite = (created as? AppResult.Success<LiveInvite>)?.value ?: run {
            log("could not ask anybody to draw: ${(created as? AppResult.Failure)?.error}")
            connection.close()
            return false
        }

        // When both devices offer to each other, the one whose device id is
        // greater withdraws its invitation.
        if (peer != null && invite.toDeviceId < selfDeviceId) {
            // When "b2" invites "a1", "a1" < "b2", so "b2" cancels its own invitation and leaves
            // "a1"'s to stand.
            appResultOf(invites.io) { invites.cancelLiveInviteStatus(invite.inviteId) }
            connection.close()
            log("withdrew an invitation in favour of ${invite.toDeviceId.take(8)}")
            return false
        }

        outstandingInvite.set(
            OutstandingInvite(
                invite.inviteId,
                session.conversationId,
                noteId,
                invite.expiresAtMillis,
            ),
        )

        // The expected peer comes from the invitation's target, not from the session's member
        // list.
        val expected = LiveMember(
            userId = invite.toUserId,
            deviceId = invite.toDeviceId,
            identityPublicKey = invite.toIdentityPublicKey,
        )
        val negotiation = NegotiationRef(invite.inviteId, invite.negotiationId)
        // link receives the invitation's connection and negotiation ids, so candidates and the
        // answer go through the invitation.
        val link = link(
            expected,
            session,
            selfDeviceId,
            selfUserId,
            iceConfiguration,
            enablePerformanceLogging,
            connection,
            negotiation,
        )
        offered += invite.toDeviceId
        log("invited ${invite.toDeviceId.take(8)} to draw")

        // Wait for the answer to this invitation in the background.
        val answer = kotlinx.coroutines.channels.Channel<Unit>(kotlinx.coroutines.channels.Channel.CONFLATED)
        // Registered before the waiter starts. A push that arrived earlier finds no channel, but
        // the 2 s poll still picks the answer up.
        answeredInvites[invite.inviteId] = answer
        sessionScope.launch {
            answerFromInvite(negotiation, link, session, answer)
        }
        return true
    }

    /**
     * Builds the answering peer connection for an invitation ahead of time and keeps it in
     * [preparedInvites].
     */
    suspend fun prepareInvite(inviteId: String, localUserId: String, localDeviceId: String) {
        val started = System.currentTimeMillis()
        val bootstrap = when (val result = invites.fetchBootstrap(inviteId)) {
            is AppResult.Success -> result.value
            is AppResult.Failure -> return
        }

        // An invitation without a peer identity, or already expired, is not prepared.
        if (bootstrap.fromDeviceId.isBlank() || bootstrap.fromIdentityPublicKey.isBlank() ||
            bootstrap.expiresAtMillis <= System.currentTimeMillis()
        ) {
            return
        }

        // Uses the cached ICE when unexpired, else the invitation's; a failure ends preparation
        // silently.
        val iceConfiguration = cachedIce?.takeIf { iceUsable(it, System.currentTimeMillis()) }
            ?: when (val result = appResultOf(invites.io) { invites.ice(inviteId) }) {
                is AppResult.Success -> result.value
                is AppResult.Failure -> return
            }

        val connection = WebRtcConnection(
            peerFactory(),
            iceConfiguration,
            false,
            avoidRelay,
            0,
            PrefixedLog(this, 1),
        )
        val offer = org.webrtc.SessionDescription(
            org.webrtc.SessionDescription.Type.OFFER,
            bootstrap.offer,
        )
        // Applying the offer now lets answerInvite skip setRemote for a prepared entry.
        if (!connection.setRemote(offer)) {
            connection.close()
            log("the offer in ${bootstrap.fromDeviceId.take(8)}'s invitation did not apply")
            return
        }

        // Built the same way as answerInvite's fallback session, so both paths answer against
        // equivalent sessions.
        val session = LiveSession(
            sessionId = bootstrap.sessionId,
            conversationId = bootstrap.conversationId,
            noteId = bootstrap.noteId,
            initiatorDeviceId = bootstrap.fromDeviceId,
            expiresAt = bootstrap.expiresAtMillis,
            members = listOf(
                LiveMember(
                    userId = bootstrap.fromUserId,
                    deviceId = bootstrap.fromDeviceId,
                    identityPublicKey = bootstrap.fromIdentityPublicKey,
                ),
            ),
        )
        // One prepared answer per invitation; a later preparation replaces and closes the entry.
        preparedInvites.put(inviteId, PreparedInvite(bootstrap, session, iceConfiguration, connection))?.connection?.close()
        log("prepared the answer to ${bootstrap.fromDeviceId.take(8)}'s invitation in ${System.currentTimeMillis() - started}ms")
    }

    /**
     * Sends one link probe and remembers when it was sent under its sequence number.
     */
    internal fun probe(link: PeerLink, session: LiveSession, localDeviceId: String, localUserId: String, round: Int) {
        // One nonce per link, chosen on the first probe; zero means it has not been chosen yet.
        if (link.probeNonce == 0L) link.probeNonce = random.nextLong().let { if (it == 0L) 1L else it }
        // Keyed by round, so the echo carrying that index finds its send time.
        link.probeSentAtMillis[round] = System.currentTimeMillis()
        link.connection.send(
            LiveProtocol.encode(
                envelope(session, localDeviceId, localUserId).copy(
                    linkProbe = LinkProbeDto(round, link.probeNonce, echo = false),
                ),
            ),
        )
    }

    /**
     * Counted from the map on each call, so it reflects links added or removed by any coroutine.
     */
    fun proven(): Int = links.values.count { it.authenticated }

    /** [diagnostics] with the links and proven peers as they stand now. */
    private fun withLinkCounts(diagnostics: LiveDiagnostics): LiveDiagnostics =
        diagnostics.copy(peers = links.size, provenPeers = proven(), provenPeerIdentities = provenIdentities(), peerAuthenticated = proven() > 0)

    /**
     * The order follows the links map's iteration.
     */
    fun provenIdentities(): List<PeerIdentity> = links.values
        .filter { it.authenticated }
        .map { PeerIdentity(it.peer.userId, it.peer.deviceId) }

    /**
     * Derives roomPeers from roomMembers for the current room, and commentPeers from those peers
     * with an authenticated link. Call it after any change to membership, links or capabilities.
     */
    fun publishRoomPeers() {
        // conversationId here holds the room id.
        val conversationId = _room.value
        val reported: Set<String> =
            if (conversationId.isBlank()) {
                emptySet()
            } else {
                // toSet takes a copy, so later membership changes do not alter the published set.
                roomMembers[conversationId]?.toSet() ?: emptySet()
            }
        _roomPeers.value = reported
        // Only authenticated links can take part in commenting.
        val forCommenting =
            _roomPeers.value.mapNotNull { id ->
                val link = links[id]?.takeIf { it.authenticated } ?: return@mapNotNull null
                CommentPeer(id, link.peer.userId, link.supportsComments)
            }
        _commentPeers.value = forCommenting
    }

    /**
     * Tears a link down so it can be rebuilt, logging whether it was the invitation's link.
     */
    internal fun rebuildFromScratch(link: PeerLink) {
        val byAnInvite = link.invite != null
        log("closing${if (byAnInvite) " the invitation's" else ""} link to ${link.peer.deviceId.take(8)}: rebuilding")
        link.heartbeat?.cancel()
        // Removed only if it is still the stored link.
        links.remove(link.peer.deviceId, link)
        link.connection.close()
        publishRoomPeers()
        editCanvas { it.forget(link.peer.deviceId) }
        // Lets the next window offer to this peer again.
        offered.remove(link.peer.deviceId)
        // Counts and proven flags are recomputed from the links left.
        _diagnostics.update(::withLinkCounts)
    }

    /** Rebuilds a peer link that died, up to [MAX_REBUILDS] times before ending the session. */
    internal fun reconnect(link: PeerLink) {
        // A rebuild needs the app in front; otherwise the link is left as it is.
        if (!foreground.isForeground()) {
            log("not rebuilding ${link.peer.deviceId.take(8)}: the app is not in front of anybody")
            return
        }
        // If they ended this link in the current window, drop it instead of rebuilding.
        val window = reconnectContext
        // A goodbye in the current window takes precedence over a rebuild.
        if (window?.session != null && goodbyes.saidIn(window.session.sessionId, link.peer.deviceId)) {
            log("not rebuilding ${link.peer.deviceId.take(8)}: they ended the link in this window")
            drop(link, true)
            return
        }
        // The dead link's strokes are forgotten before any new connection opens.
        link.heartbeat?.cancel()
        editCanvas { it.forget(link.peer.deviceId) }
        // Without signalling there is nothing to rebuild over: close the link, stop and retry later.
        if (signallingGone) {
            links.remove(link.peer.deviceId, link)
            link.connection.close()
            editCanvas { it.forget(link.peer.deviceId) }
            log("link lost with no window to rebuild it in")
            // stop sends goodbyes and clears state; diagnostics then become FAILED and a delayed
            // retry is scheduled.
            stop()
            val prior = _diagnostics.value
            _diagnostics.value = LiveDiagnostics(state = ConnectionState.FAILED, log = prior.log)
            retryEnsureSoon(false)
            return
        }
        // Without a reconnect context the link is dropped, which ends the session when it was the
        // last one.
        val r = reconnectContext ?: return drop(link, false)
        // Only the caller that removes the link goes on, so two concurrent reconnects rebuild it
        // once.
        if (!links.remove(link.peer.deviceId, link)) return
        publishRoomPeers()
        // Counted per peer until authentication or stop clears it. With MAX_REBUILDS at 4, the
        // fifth rebuild of the same peer ends the session instead.
        val attempt = (rebuilds[link.peer.deviceId] ?: 0) + 1
        rebuilds[link.peer.deviceId] = attempt
        if (attempt > MAX_REBUILDS) {
            link.connection.close()
            editCanvas { it.forget(link.peer.deviceId) }
            endSession("could not rebuild the link to ${link.peer.deviceId.take(8)}")
            return
        }
        link.connection.close()
        editCanvas { it.forget(link.peer.deviceId) }
        _diagnostics.update {
            // Other proven links keep the state CONNECTED.
            val proven = proven()
            it.copy(
                state = if (proven == 0) ConnectionState.CONNECTING else ConnectionState.CONNECTED,
                peers = links.size,
                provenPeers = proven,
                provenPeerIdentities = provenIdentities(),
                failure = LiveFailure.CONNECTION_LOST,
            )
        }
        log("reconnecting ${link.peer.deviceId.take(8)}")
        wake.trySend(Unit)
        // The side with the lower device id offers; the other answers.
        val weOffer = r.localDeviceId < link.peer.deviceId
        if (weOffer) {
            r.scope.launch { offerTo(link.peer, r.session, r.localDeviceId, r.localUserId, r.ice, r.relayOnly) }
        } else {
            // The other side offers; only if it has not after a while does this side.
            r.scope.launch { offerIfUnlinked(link.peer, r.session, r.scope, r.localDeviceId, r.localUserId, r.ice, r.relayOnly) }
        }
    }

    /** Asks for a new session window for the current conversation; true once one is in place. */
    suspend fun renewWindow(): Boolean {
        // No reconnect context, no renewal.
        val context = reconnectContext ?: return false
        val session = context.session
        log("no window to negotiate in; asking for another")
        // Opens a new session for the same conversation and note.
        return when (val result = signaling.open(session.conversationId, session.noteId)) {
            is AppResult.Success -> {
                val renewed = result.value
                // current and reconnectContext move to the new window together, keeping the ICE
                // and relay setting.
                current = Current(renewed, context.localDeviceId, context.localUserId)
                reconnectContext = ReconnectContext(
                    sessionScope,
                    renewed,
                    context.localDeviceId,
                    context.localUserId,
                    context.ice,
                    context.relayOnly,
                )
                signallingGone = false
                _diagnostics.update { it.copy(sessionId = renewed.sessionId) }
                // The new window's sync starts at once.
                sessionScope.launch { syncSession(renewed, sessionScope, context.localDeviceId, context.localUserId, context.ice, context.relayOnly) }
                log("window renewed: ${renewed.sessionId}")
                true
            }
            is AppResult.Failure -> {
                log("could not get a window: ${result.error}")
                false
            }
        }
    }

    /** Restarts ICE on a link: makes a fresh offer, applies it locally and sends it to the peer. */
    internal suspend fun restartIce(link: PeerLink, session: LiveSession): Boolean {
        // restartIce makes the peer connection generate new ICE credentials for the next offer,
        // which describe then creates.
        link.connection.connection.restartIce()
        val description = link.connection.describe()
        if (description == null) {
            log("could not make a restart offer")
            return false
        }
        link.descriptionSent = false
        if (!link.connection.applyLocal(description)) {
            abandonDescription(link)
            log("could not offer a restart")
            return false
        }
        log("restarting ICE with ${link.peer.deviceId.take(8)}")
        // The peer's apply strips "ice-restart:" and answers with the same prefix.
        return sendDescription(link, session, description.description, "ice-restart:") { signal ->
            post(session.sessionId, link.peer.deviceId, SignalType.OFFER, signal)
        }
    }

    /** Retries the last ensure request while the budget lasts, then falls back to a slow lookup. */
    fun retryEnsureSoon(instant: Boolean) {
        val request = lastEnsure ?: return
        // One retry at a time.
        if (retryJob?.isActive == true) return
        if (retriesLeft > 0) {
            // Decremented before the launch, so retryEnsure waits (6 − retriesLeft) s: 1 s when it
            // goes from 6 to 5, and 6 s when it goes from 1 to 0.
            retriesLeft--
            retryJob = sessionScope.launch { retryEnsure(request, instant) }
            return
        }
        log("the retry budget is spent; looking slowly from here")
        // Once the budget is spent, only one slow look is pending at a time.
        if (slowLookJob?.isActive != true) {
            slowLookJob = sessionScope.launch { lookSlowly(request) }
        }
    }

    /**
     * Opens a session (no sessionId), joins one, or takes knownSession. It then records the
     * session note, room, ICE, current and reconnectContext, and re-announces the room to proven
     * links. A refusal or missing ICE marks diagnostics FAILED and clears the switch flag. The
     * sync is launched in run's own context, so it belongs to the calling job.
     */
    internal suspend fun run(
        conversationId: String,
        noteId: String?,
        sessionId: String?,
        deviceId: String,
        displayName: String,
        allowUntrusted: Boolean,
        knownSession: LiveSession?,
    ) {
        val start = sessionId == null
        // Without a session id a new session is opened; with one, it is joined.
        val session = knownSession ?: when (
            val fetched = if (sessionId == null) {
                // knownSession, when given, skips both calls.
                signaling.open(conversationId, noteId)
            } else {
                signaling.join(sessionId)
            }
        ) {
            is AppResult.Success -> fetched.value
            is AppResult.Failure -> {
                log("signalling refused: ${fetched.error}")
                switchingWindowId = ""
                _diagnostics.update {
                    it.copy(
                        state = ConnectionState.FAILED,
                        failure = LiveFailure.SIGNALLING_UNAVAILABLE,
                    )
                }
                // A retry is scheduled only while the refused note is still the one ensure asked
                // for.
                if (noteId != null &&
                    lastEnsure?.noteId == noteId
                ) retryEnsureSoon(false)
                return
            }
        }
        log("session ${session.sessionId} (${if (start) "opened" else "joined"}, " +
            "${session.members.count { it.deviceId != deviceId }} already here) note=${session.noteId ?: "-"}")
        _sessionNote.value = session.noteId ?: ""
        // The start is over, so ensure no longer treats this note as starting.
        startingNoteId = ""

        _room.value = session.roomId ?: ""
        publishRoomPeers()
        // An incoming join for another note gives way to this session.
        if (incomingWithoutCanvasNoteId.isNotBlank()) {
            if (incomingWithoutCanvasNoteId != (session.noteId ?: ""))
                incomingWithoutCanvasJob?.cancel()
        }
        // A new session keeps the existing links, so any linger on them is cancelled.
        leftAtMillis = 0L
        lingerJob?.cancel()
        lingerJob = null
        _diagnostics.update { it.copy(sessionId = session.sessionId) }

        val ice = cachedIce?.takeIf { iceUsable(it, System.currentTimeMillis()) }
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
        val relayUsable = iceUsable(ice, System.currentTimeMillis())
        // The server list is cast only to count its URLs for the log.
        @Suppress("UNCHECKED_CAST")
        val urls = (ice.servers as List<IceServer>).sumOf { it.urls.size }
        if (relayUsable) {
            // Seconds until expiry, used only in the log.
            val ttl = (ice.expiresAt - System.currentTimeMillis()) / 1000
            log("ICE: $urls urls, relayOnly=$allowUntrusted" +
                ", good for ${ttl}s")
        } else {
            log("ICE: $urls urls, relayOnly=$allowUntrusted")
        }

        current = Current(session, deviceId, displayName)
        // Any switch is over, so offerTo accepts offers in this window again.
        switchingWindowId = ""
        // Give already-connected peers the replacement room immediately.
        links.values.filter(PeerLink::authenticated).forEach {
            announceRoom(it, session, deviceId, displayName)
        }
        // CoroutineScope(coroutineContext) shares the caller's Job, so the sync launched below is
        // that job's child. Cancelling the job cancels the sync, and the job stays active while
        // the sync runs.
        val scope = CoroutineScope(coroutineContext)
        // allowUntrusted fills ReconnectContext's relay setting.
        reconnectContext = ReconnectContext(scope, session, deviceId, displayName, ice, allowUntrusted)
        scope.launch {
            syncSession(session, scope, deviceId, displayName, ice, allowUntrusted)
        }
    }

    /**
     * Sends one encoded frame to every proven peer. Each copy is re-encoded with that peer's
     * negotiated version, and peers that cannot render the frame are skipped. Returns whether any
     * send succeeded.
     */
    fun send(bytes: ByteArray): Boolean {
        var delivered = false
        for (link in links.values) {
            if (!link.authenticated) continue
            val version = link.protocolVersion
            // A peer whose version is not in this build's list gets nothing.
            val wire = if (version in LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS) {
                val dto = LiveProtocol.decode(bytes)
                val strokeBegin = dto?.strokeBegin
                // Peers on older protocol versions cannot render these strokes.
                when {
                    dto == null -> null
                    // A stroke with a brush recipe is skipped for a version-4 peer and sent to a
                    // version-5 peer; glitter colours likewise need version 4.
                    version < 5 && !strokeBegin?.brushRecipeJson.isNullOrEmpty() -> null
                    version < 4 && !strokeBegin?.glitterColorsArgb.isNullOrEmpty() -> null
                    else -> LiveProtocol.encode(dto.copy(protocolVersion = version))
                }
            } else null
            // A peer whose connection refuses the frame does not set delivered.
            if (wire != null && link.connection.send(wire)) delivered = true
        }
        // A frame counts as sent only if at least one peer took it.
        if (delivered) _diagnostics.update { it.copy(framesSent = it.framesSent + 1) }
        return delivered
    }

    /**
     * Sends a local description through carrier, prefixed by announcement, with the candidates
     * gathered so far folded in. Candidates gathered after it are then posted as one batch.
     * Returns carrier's result.
     */
    internal suspend fun sendDescription(
        link: PeerLink,
        session: LiveSession,
        description: String,
        announcement: String,
        carrier: suspend (String) -> Boolean,
    ): Boolean {
        // Wait up to 300 ms for the first candidate, never forever.
        withTimeoutOrNull(300L) {
            // Waits only when nothing is held yet; first() takes the first gathered candidate.
            if (synchronized(link.heldCandidates) { link.heldCandidates.isEmpty() }) {
                link.connection.gatherLocalCandidates().first()
            }
        }

        val sdp: String
        val held: Int
        synchronized(link.heldCandidates) {
            // The local description and the held count are read under the same lock, so the
            // candidates held at that moment are exactly those inside the SDP.
            sdp = link.connection.connection.localDescription?.description ?: description
            held = link.heldCandidates.size
        }
        // Called outside the lock, since it may suspend on network I/O.
        val delivered = carrier(announcement + sdp)
        // The held prefix is *dropped*, not flushed: it was gathered before the
        // description was read and is part of the description just sent.
        val followUp: List<String>
        synchronized(link.heldCandidates) {
            link.descriptionSent = true
            // With 2 held at the read and 5 held now, the 3 later ones follow.
            followUp = link.heldCandidates.drop(held)
            link.heldCandidates.clear()
        }
        val name = link.peer.deviceId.take(8)
        log("description to $name carried $held candidates" +
            if (followUp.isEmpty()) "" else ", ${followUp.size} follow")
        // Candidates gathered after the description follow as one batch.
        if (delivered && followUp.isNotEmpty()) {
            // The batch goes out only when the description got through; postBatch picks the
            // invitation or the session.
            postBatch(link, session, "ice-batch:${followUp.joinToString("\n")}")
        }
        return delivered
    }

    // Sends a freshly built envelope to every authenticated peer speaking
    // protocol 3 or later; true if at least one send went out.
    internal fun sendToV3(build: (EnvelopeDto) -> EnvelopeDto): Boolean {
        val current = current ?: return false
        var sent = false
        for (link in links.values.filter { it.authenticated && it.protocolVersion >= 3 }) {
            // Each link gets its own envelope, with its own message id and sequence.
            val envelope = build(envelope(current.session, current.deviceId, current.userId))
            if (link.connection.send(LiveProtocol.encode(envelope))) sent = true
        }
        return sent
    }

    // Sends an idea roll to every authenticated peer that reads idea rolls; true if one took it.
    fun sendIdeaRoll(roll: IdeaRollDto): Boolean {
        val current = current ?: return false
        var sent = false
        // Only peers that announced idea-roll support in their hello.
        for (link in links.values.filter { it.authenticated && it.supportsIdeaRolls }) {
            val envelope = envelope(current.session, current.deviceId, current.userId).copy(ideaRoll = roll)
            if (link.connection.send(LiveProtocol.encode(envelope))) sent = true
        }
        return sent
    }

    /**
     * Starts a fresh session. It stops the old one, resets diagnostics to SIGNALING, counts the
     * session, bumps the epoch and launches run as job. An unexpected exception from run marks
     * diagnostics FAILED instead of escaping.
     */
    fun start(
        conversationId: String,
        noteId: String?,
        sessionId: String?,
        localDeviceId: String,
        relayOnly: Boolean,
        localUserId: String,
    ) {
        // stop sends goodbyes to the old peers and clears the links before anything new starts.
        stop()
        drawingSinceMillis = 0L
        // Empty, not null, when no note was named.
        startingNoteId = noteId ?: ""
        // stop unregistered both listeners, so they are registered again here.
        nudges.listener.set(this)
        inviteAnswers.listener.set(this)

        _diagnostics.value = LiveDiagnostics(
            state = ConnectionState.SIGNALING,
            relayOnly = relayOnly,
            startedAtMillis = System.currentTimeMillis(),
        )
        usage.count("live_sessions")
        // A new epoch with generation zero, so LinkEvents from the old session cannot be confused
        // with new ones.
        epoch++
        generation = 0
        job = sessionScope.launch {
            try {
                run(conversationId, noteId, sessionId, localDeviceId, localUserId, relayOnly, null)
            } catch (ce: kotlinx.coroutines.CancellationException) {
                // Cancellation is rethrown so the job ends as cancelled instead of being logged as
                // a failure.
                throw ce
            } catch (t: Throwable) {
                log("failed: ${t.message ?: t::class.simpleName}")
                usage.count("live_link_failed")
                _diagnostics.update { it.copy(state = ConnectionState.FAILED) }
            }
        }
    }

    /**
     * Ends the session. It counts connected time, unregisters from the buses, withdraws an
     * outstanding invitation and sends goodbyes. It then cancels the session jobs, clears room,
     * links and peer strokes, and resets diagnostics to IDLE. sessionScope itself is never
     * cancelled, so the init watchers keep running.
     */
    fun stop() {
        // Count the connected time once per connection.
        _diagnostics.value.connectedAtMillis
            ?.takeIf { it != liveSecondsCountedFor }
            ?.let { connectedAt ->
                liveSecondsCountedFor = connectedAt
                // A connection made 90 500 ms ago counts 90 seconds; a clock that stepped
                // backwards counts 0.
                val seconds = ((System.currentTimeMillis() - connectedAt) / 1000L).coerceAtLeast(0L)
                usage.count("live_seconds", seconds)
            }

        // compareAndSet leaves any other listener in place.
        nudges.listener.compareAndSet(this, null)
        inviteAnswers.listener.compareAndSet(this, null)
        // An invitation still outstanding is withdrawn with the session.
        withdrawOutstandingInvite()
        // Snapshot the session and the peer ids now, because links and current are cleared further
        // down before the launched goodbyes run.
        val ending = current
        val previousPeers = links.keys.toList()
        if (ending != null && previousPeers.isNotEmpty()) {
            // This runs on sessionScope, which stop never cancels, so the goodbyes still go out
            // after the session jobs are cancelled below. One BYE per device.
            sessionScope.launch {
                for (deviceId in previousPeers) {
                    post(ending.session.sessionId, deviceId, SignalType.BYE, "bye")
                }
            }
        }
        // Every session-scoped job goes with the session.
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
        // The room is never inherited by the next session.
        _room.value = ""
        roomInvites.clear()
        roomMembers.clear()
        publishRoomPeers()
        // Heartbeats are cancelled before the connections close, so none calls lostLink on a
        // closing link.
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
        // Drop every peer's shared strokes, all from the same snapshot under canvasLock.
        editCanvas { canvas -> canvas.byPeer.keys.fold(canvas) { next, peer -> next.forget(peer) } }
        // update keeps the fields not listed here, such as the log, from the last session.
        _diagnostics.update {
            it.copy(
                state = ConnectionState.IDLE,
                startedAtMillis = null,
                connectedAtMillis = null,
                peers = 0,
                provenPeers = 0,
                provenPeerIdentities = emptyList(),
                peerAuthenticated = false,
                failure = null,
            )
        }
    }

    fun warmUp(isPublic: Boolean) {
        // warmUpPeer runs in the background, and callers do not wait for it.
        sessionScope.launch {
            warmUpPeer(isPublic)
        }
    }

    fun withdrawOutstandingInvite() {
        // getAndSet lets only one caller withdraw a given invitation.
        val invite = outstandingInvite.getAndSet(null) ?: return
        log("withdrawing the invitation for a note this device has left")
        sessionScope.launch {
            // Failures of the cancel are ignored.
            runCatching { invites.cancelLiveInviteStatus(invite.inviteId) }
        }
    }

    /**
     * Watches for up to 3 seconds after drawing started, then invites a peer to draw if none has
     * been seen. Someone else already drawing the session's note ends the watch early.
     */
    internal suspend fun watchDrawing(
        session: LiveSession,
        localUserId: String,
        peerSeen: AtomicBoolean,
        invited: AtomicBoolean,
        localDeviceId: String,
        ice: IceConfiguration,
        relayOnly: Boolean,
    ) {
        while (currentCoroutineContext().isActive) {
            // Reads this conversation's current drawing list on each pass.
            val drawing = liveNotes.drawing.value[session.conversationId] ?: emptyList()
            // Another user already drawing this note ends the watch after 2 s.
            val stuck = session.noteId?.takeIf { it.isNotBlank() }?.let { noteId ->
                drawing.any { it.noteId == noteId && it.startedByUserId != localUserId }
            } ?: false
            if (stuck) {
                log("another person is drawing this note; asking them to join")
                delay(2000L)
                break
            }
            // Drawing hasn't started yet; poll until it has.
            val waitedSince = drawingSinceMillis
            if (waitedSince == 0L) {
                delay(250L)
                continue
            }
            // One 3-second observation window measured from when drawing started.
            val remaining = 3000L - (System.currentTimeMillis() - waitedSince)
            if (remaining <= 0L) break
            delay(remaining)
        }
        // compareAndSet keeps concurrent watchers to a single invite.
        if (!peerSeen.get() && invited.compareAndSet(false, true)) {
            // Runs only if no peer was seen and this watcher is the first to claim the invite.
            invitePeerToDraw(session, localDeviceId, localUserId, ice, relayOnly)
        }
    }

    /** Forgets the preparation job of [inviteId] once it is done, unless a newer one replaced it. */
    fun onInviteDone(inviteId: String, job: Job) {
        // remove(key, job) leaves a newer preparation's entry in place.
        preparingInvites.remove(inviteId, job)
    }

    /** Follows network changes: a new network resets the sockets and renegotiates or rebuilds each link. */
    internal suspend fun watchNetworkChanges() {
        // Runs for the controller's lifetime.
        networkChanges.changes.collect { change -> onNetworkChanged(change) }
    }

    /**
     * Reacts to the network returning or changing. With no links it retries the last ensure at
     * once; with links it renegotiates those whose channel is open and rebuilds the others. A lost
     * network is only logged.
     */
    internal fun onNetworkChanged(change: NetworkChange) {
        if (!change.connected) {
            log("network lost")
            return
        }
        log("network changed")
        signaling.resetConnections()
        if (links.isEmpty()) {
            // Cancelled first because retryEnsureSoon refuses while a retry is pending.
            retryJob?.cancel()
            retryJob = null
            retryEnsureSoon(true)
            roomKick.trySend(Unit)
            return
        }
        roomKick.trySend(Unit)
        val local = reconnectContext
        for (link in links.values) {
            // A restart needs both a reconnect context and an open channel.
            if (local != null && link.connection.channelIsOpen()) {
                // Marked before the launch, so a restart request from the peer meanwhile is
                // ignored.
                link.restarted = true
                link.lastSeenMillis = System.currentTimeMillis()
                log("network changed; renegotiating with ${link.peer.deviceId.take(8)}")
                sessionScope.launch { renegotiate(link, local) }
            } else {
                reconnect(link)
            }
        }
    }

    /** Restarts ICE toward [link]'s peer in the window [local] describes. */
    internal suspend fun renegotiate(link: PeerLink, local: ReconnectContext): Boolean =
        negotiate(link, local.session, local.localDeviceId)

    /** Follows the app's foreground state: leaving the front ends the session unless a step-out was declared. */
    internal suspend fun watchForeground() {
        // Each foreground change first cancels any pending step-out stop.
        foreground.changes.collect { inForeground ->
            stepOutWatch?.cancel()
            if (inForeground) {
                steppedOutUntil = 0L
                appReturnedToForeground()
                return@collect
            }
            // Leaving the foreground closes the spare connection.
            synchronized(spareLock) {
                spare?.close()
                spare = null
            }
            // With no links there is nothing to keep or end.
            if (links.isEmpty()) return@collect
            // A declared step-out keeps the connection for what remains of its window (at most
            // two minutes); otherwise the session ends.
            val keepMs = (steppedOutUntil - System.currentTimeMillis()).coerceIn(0, 120_000)
            // A steppedOutUntil 30 s ahead keeps the links for 30 s; one 5 minutes ahead keeps
            // them for 120 s.
            if (keepMs > 0) {
                log("the app stepped out for a picker; keeping the connection")
                stepOutWatch = sessionScope.launch {
                    delay(keepMs)
                    // Ends only if the app is still not in front and a peer link remains.
                    if (!foreground.isForeground() && links.isNotEmpty()) {
                        log("the app left the front; ending the connection")
                        stop()
                    }
                }
            } else {
                log("the app left the front; ending the connection")
                stop()
            }
        }
    }

    /** Remembers the last 32 ended notes; the session on a note that ends is left. */
    internal suspend fun watchEndedNotes() {
        liveNotes.ended.collect { endedId ->
            synchronized(endedNotes) {
                with(endedNotes.ids) {
                    // Re-adding moves the id to the newest position.
                    remove(endedId)
                    add(endedId)
                    // The 33rd id pushes out the oldest.
                    if (size > 32) remove(first())
                }
            }
            // The live note's window is left when that note ends.
            if (sessionNoteId == endedId) {
                log("this note has ended; leaving its window")
                stop()
            }
        }
    }

    /** Ensure's start: a new session, or a switch of window over the links already up. */
    internal fun syncSession(conversationId: String, noteId: String, localDeviceId: String, localUserId: String) {
        // Cleared because this runs inside the ensure launch, which lets the next ensure launch
        // again.
        ensureJob = null
        // Without a proven link a full start is needed.
        if (!_diagnostics.value.peerAuthenticated || links.isEmpty()) {
            start(conversationId, noteId, null, localDeviceId, false, localUserId)
            return
        }
        // Every current link is marked as offered before the switch begins.
        links.keys.forEach { offered.add(it) }
        // Any non-blank value that matches no session id makes offerTo refuse every offer until
        // run clears it.
        switchingWindowId = "switching"
        // Cancels the old window's run and sync; the links themselves stay up.
        job?.cancel()
        job = sessionScope.launch { run(conversationId, noteId, null, localDeviceId, localUserId, false, null) }
    }

    /** Keeps the signalling of [session] moving until the session ends. */
    internal suspend fun syncSession(
        session: LiveSession,
        scope: CoroutineScope,
        localDeviceId: String,
        localUserId: String,
        ice: IceConfiguration,
        relayOnly: Boolean,
    ) {
        // SyncSessionRoutine does the work; this only passes the arguments on.
        SyncSessionRoutine(session, scope, localDeviceId, this, localUserId, ice, relayOnly).run()
    }

    /** Joins the window a peer offered in for [noteId], over the connection already up. */
    internal suspend fun onIncomingWithoutCanvas(nudge: SignalNudge, noteId: String) {
        // Without a cached profile there are no local ids, so nothing is joined.
        val profile = (identityRepository.cachedProfile() as? AppResult.Success)?.value ?: return
        log("joining this note's window over the connection already up")
        // Passing the nudge's session id makes run join that session rather than open a new one.
        run(nudge.conversationId, noteId, nudge.sessionId, profile.deviceId, profile.userId, false, null)
    }

    /** Asks again for the last ensured note after a short wait, at once when [instant]. */
    internal suspend fun retryEnsure(request: EnsureRequest, instant: Boolean) {
        // The wait grows as the budget is spent: 1 s for the first retry, up to 6 s.
        if (!instant) delay((RECONNECT_MAX_ATTEMPTS - retriesLeft) * 1000L)
        // A retry is pointless once the app has left the front or another note is shown.
        if (!foreground.isForeground() || viewingNoteId != request.noteId) return
        log("asking again for this note ($retriesLeft retries left)")
        ensure(request.conversationId, request.noteId, request.creatorUserId, request.localDeviceId, request.localUserId)
    }

    /** After the budget is spent: one more look after 20 s, if nothing else has got there. */
    internal suspend fun lookSlowly(request: EnsureRequest) {
        delay(20_000)
        // Only when nothing is running or proven for the same note, which must still be on screen.
        if (foreground.isForeground() && viewingNoteId == request.noteId && job?.isActive != true &&
            !_diagnostics.value.peerAuthenticated
        ) {
            // A full budget again, so a failure of the ensure below starts a new round of quick
            // retries.
            retriesLeft = RECONNECT_MAX_ATTEMPTS
            log("looking again for this note (1 of 3)")
            ensure(request.conversationId, request.noteId, request.creatorUserId, request.localDeviceId, request.localUserId)
        }
    }

    /** Pings an authenticated peer every few seconds; a peer silent for too long counts as lost. */
    internal suspend fun sendHeartbeats(link: PeerLink, session: LiveSession, localDeviceId: String, localUserId: String) {
        // Stops when cancelled or once the link has been replaced.
        while (currentCoroutineContext().isActive && links[link.peer.deviceId] === link) {
            delay(HEARTBEAT_MILLIS)
            // With 5 s pings, more than 15 s without any frame counts as lost and hands the link
            // to lostLink.
            if (System.currentTimeMillis() - link.lastSeenMillis > HEARTBEAT_MILLIS * 3) {
                log("no heartbeat from ${link.peer.deviceId.take(8)}")
                lostLink(link, session, localDeviceId)
                return
            }
            // A fresh nonce per ping; pongs are not matched against it here.
            link.heartbeatNonce = random.nextLong()
            link.connection.send(
                LiveProtocol.encode(envelope(session, localDeviceId, localUserId).copy(heartbeatPing = HeartbeatPingDto(link.heartbeatNonce))),
            )
        }
    }

    /** Gives the peer until the challenge expires to answer it; an unanswered challenge rebuilds the link. */
    internal suspend fun runChallenge(link: PeerLink, challenge: PeerChallenge, frame: ByteArray) {
        // Sleeps until the challenge expires, or not at all if it has already expired.
        delay((challenge.expiresAtMillis - System.currentTimeMillis()).coerceAtLeast(0L))
        // Identity checks, so only a challenge still outstanding on a link that is still current
        // leads to a rebuild.
        if (link.outstanding === challenge && links[link.peer.deviceId] === link) {
            log("${link.peer.deviceId.take(8)} never answered the challenge (${frame.size} bytes); rebuilding")
            link.outstanding = null
            reconnect(link)
        }
    }

    /** The guest's side of an invitation: applies the inviter's candidates as they come through the invite. */
    internal suspend fun superviseAnswer(link: PeerLink, negotiation: NegotiationRef) {
        // Cursor into the invitation's candidates, advanced by each batch.
        var after = 0
        // Ends when the channel opens, the link is replaced, or the coroutine is cancelled.
        while (currentCoroutineContext().isActive && links[link.peer.deviceId] === link && !link.connection.channelIsOpen()) {
            when (val batch = invites.candidates(negotiation.inviteId, after)) {
                is AppResult.Success -> {
                    addCandidates(link, batch.value.candidates)
                    after = batch.value.nextAfter
                }
                is AppResult.Failure -> log("invite candidates unavailable: ${batch.error}")
            }
            // Polls at most every 500 ms, sooner when the channel opens.
            withTimeoutOrNull(500L) { link.connection.awaitOpenChannel() }
        }
    }

    /** The inviter's side: waits for the invitation's answer, applies it and the guest's candidates. */
    internal suspend fun answerFromInvite(
        negotiation: NegotiationRef,
        link: PeerLink,
        session: LiveSession,
        answered: Channel<Unit>,
    ) {
        try {
            while (currentCoroutineContext().isActive && links[link.peer.deviceId] === link) {
                // A push wakes the wait early; otherwise the answer is polled every 2 s.
                withTimeoutOrNull(2000L) { answered.receive() }
                // A failed fetch is logged and retried on the next turn.
                val answer = try {
                    invites.fetchLiveInviteAnswer(negotiation.inviteId)
                } catch (e: Exception) {
                    log("no answer yet: ${e.message}")
                    continue
                }
                // Answers for an earlier negotiation of the same invitation are skipped.
                if (answer.negotiationId != negotiation.negotiationId) continue
                when (answer.status) {
                    LiveInviteStatus.ANSWERED -> {
                        // ANSWERED without an SDP waits for the next poll.
                        val sdp = answer.answer ?: continue
                        if (!link.connection.setRemote(SessionDescription(SessionDescription.Type.ANSWER, sdp))) {
                            log("the invitation's answer did not apply")
                            return
                        }
                        addCandidates(link, answer.candidates)
                        log("${answer.fromDeviceId?.take(8)} answered the invitation for ${session.noteId?.take(8)}")
                        return
                    }
                    LiveInviteStatus.PENDING -> Unit
                    else -> {
                        log("the invitation ended: ${answer.status}")
                        // Any other status ends the invitation's link but keeps the session.
                        drop(link, true)
                        return
                    }
                }
            }
        } finally {
            // Removes only its own channel, not one a newer wait registered.
            answeredInvites.remove(negotiation.inviteId, answered)
        }
    }

    /** Applies encoded "sdpMid|sdpMLineIndex|sdp" candidates to [link]'s connection. */
    private fun addCandidates(link: PeerLink, candidates: List<String>) {
        // Same "sdpMid|sdpMLineIndex|sdp" format as ICE signals; malformed lines are skipped.
        for (candidate in candidates) {
            val parts = candidate.split("|", limit = 3)
            if (parts.size != 3) continue
            link.connection.connection.addIceCandidate(
                IceCandidate(parts[0].takeIf { it != "null" }, parts[1].toIntOrNull() ?: 0, parts[2]),
            )
        }
    }

    /** [author]'s stroke operation applied to its own entry of the canvas. */
    private fun SessionCanvas.applyRemoteStroke(author: LiveMember, sender: PeerIdentity?, applied: LiveStrokeOperation): SessionCanvas =
        editPeer(author, sender) { strokes ->
            val inProgress = strokes.inProgress
            // Each branch returns the peer's new strokes; editPeer discards the result when the
            // sender names another device.
            when (applied) {
                // A repeated Begin for the same strokeId starts the stroke again.
                is LiveStrokeOperation.Begin -> strokes.copy(
                    inProgress = inProgress.filterNot { it.strokeId == applied.strokeId } + Stroke(
                        applied.strokeId, author.userId, author.deviceId, applied.tool, applied.colorArgb, applied.width,
                        applied.points, applied.brushVersion, applied.glitterColors, applied.brushRecipe,
                    ),
                )
                // Points for an unknown strokeId change nothing.
                is LiveStrokeOperation.Points -> strokes.copy(
                    inProgress = inProgress.map { if (it.strokeId == applied.strokeId) it.copy(points = it.points + applied.points) else it },
                )
                is LiveStrokeOperation.End -> {
                    // Only a known stroke with points becomes a finished Ink mark, replacing any with its id.
                    val done = inProgress.firstOrNull { it.strokeId == applied.strokeId }
                    if (done != null && done.points.isNotEmpty()) {
                        RemoteStrokes(
                            inProgress.filterNot { it.strokeId == applied.strokeId },
                            strokes.completedMarks.filterNot { it is Mark.Ink && it.stroke.strokeId == applied.strokeId } + Mark.Ink(done),
                        )
                    } else {
                        // An unknown stroke, or one ended without points, is dropped rather than
                        // finished.
                        strokes.drop(applied.strokeId)
                    }
                }
                is LiveStrokeOperation.Cancel -> strokes.drop(applied.strokeId)
            }
        }

    /** [author]'s sticker placed (replacing one with its id, moved to the end) or withdrawn. */
    private fun SessionCanvas.applyRemoteSticker(author: LiveMember, sender: PeerIdentity?, applied: LiveStickerOperation): SessionCanvas =
        editPeer(author, sender) { strokes ->
            val id = when (applied) {
                is LiveStickerOperation.Place -> applied.stickerId
                is LiveStickerOperation.Withdraw -> applied.stickerId
            }
            // Removing any sticker with the same id first makes a repeated place move the sticker
            // to the end instead of duplicating it.
            val kept = strokes.completedMarks.filterNot { it is Mark.Image && it.sticker.stickerId == id }
            strokes.copy(
                completedMarks = if (applied is LiveStickerOperation.Place) {
                    kept + Mark.Image(
                        Sticker(
                            id, author.userId, author.deviceId, applied.imageId, applied.center, applied.width,
                            applied.rotationDegrees, applied.aspectRatio, applied.text, applied.frame, applied.shape,
                        ),
                    )
                } else {
                    kept
                },
            )
        }

    /** [author]'s finished fill, when it names [author] as its author; a repeated fill replaces the old one. */
    private fun SessionCanvas.applyRemoteFill(author: LiveMember, sender: PeerIdentity?, applied: LiveFillAssembler.Result.Complete): SessionCanvas {
        val fill = applied.fill
        // A fill naming another author leaves the canvas unchanged.
        if (fill.authorUserId != author.userId || fill.authorDeviceId != author.deviceId) return this
        return editPeer(author, sender) { strokes ->
            strokes.copy(completedMarks = strokes.completedMarks.filterNot { it is Mark.Fill && it.fill.fillId == fill.fillId } + Mark.Fill(fill))
        }
    }

    /** [author]'s restyle, when it names [author] as its author; a repeated edit replaces the old one. */
    private fun SessionCanvas.applyRemoteStyleEdit(author: LiveMember, sender: PeerIdentity?, applied: StyleEdit): SessionCanvas {
        // Applies the same author check as fills.
        if (applied.authorUserId != author.userId || applied.authorDeviceId != author.deviceId) return this
        return editPeer(author, sender) { strokes ->
            strokes.copy(
                completedMarks = strokes.completedMarks.filterNot { it is Mark.Restyle && it.edit.editId == applied.editId } + Mark.Restyle(applied),
            )
        }
    }

    /**
     * This canvas with [author]'s entry edited; unchanged when [sender] names somebody else. The map
     * is copied, keeping the peers' order, a new peer going last.
     */
    private fun SessionCanvas.editPeer(author: LiveMember, sender: PeerIdentity?, edit: (RemoteStrokes) -> RemoteStrokes): SessionCanvas {
        val identity = PeerIdentity(author.userId, author.deviceId)
        // A sender that differs from the link's peer changes nothing.
        if (sender != null && sender != identity) return this
        // A peer with no entry yet starts from empty strokes.
        val entry = byPeer[author.deviceId] ?: PeerStrokes(identity)
        // A fresh LinkedHashMap keeps the existing peers' order and leaves the old canvas
        // untouched.
        return SessionCanvas(LinkedHashMap(byPeer).apply { put(author.deviceId, entry.copy(strokes = edit(entry.strokes))) })
    }

    /** A link of session [epoch] coming [up] or going down; [generation] tells the links of one session apart. */
    data class LinkEvent(val epoch: Int, val generation: Int, val up: Boolean)

    /** A peer's posting of the open room: the marks and comments it has committed. */
    data class RoomCommit(
        val deviceId: String,
        val userId: String,
        val markIds: Set<String>,
        val commentIds: Set<String>,
    )

    companion object {
        /**
         * The sticker placed or withdrawn by [dto], or null when it carries none. A place without a
         * center or a positive width, or an empty id, is dropped; an aspect ratio of 0 was not sent
         * and counts as square.
         */
        @JvmStatic
        internal fun decode(dto: EnvelopeDto): LiveStickerOperation? {
            // A withdraw takes precedence when both are present.
            val withdraw = dto.stickerWithdraw
            if (withdraw != null) return withdraw.stickerId.takeIf { it.isNotEmpty() }?.let { LiveStickerOperation.Withdraw(it) }
            val place = dto.stickerPlace ?: return null
            val center = place.center ?: return null
            // !(width > 0f) also rejects NaN, which compares false with anything.
            if (place.stickerId.isEmpty() || !(place.width > 0f)) return null
            // Text and frames map as in stored revisions.
            val text = place.text?.let { writtenText(it.text, it.font, it.textArgb, it.backgroundArgb, it.boxPadding, it.boxRoundness) }
            // An aspect ratio of 0 or less becomes 1.
            return LiveStickerOperation.Place(
                place.stickerId,
                place.imageId,
                NormalizedPoint(center.x, center.y, null, null),
                place.width,
                place.rotationDegrees,
                place.aspectRatio.takeIf { it > 0f } ?: 1f,
                text,
                place.frame?.let { ImageFrame.of(it.argb, it.width, it.corner, it.style) },
                place.shape?.let { PlacedShape.of(it.strokeWidth, it.corner, it.kind, it.colorArgb) },
            )
        }

        /** A wire point as a canvas point. */
        private fun normalized(point: PointDto) = NormalizedPoint(point.x, point.y, point.pressure, point.timeOffsetMillis)

        /** The sender an envelope names, or null when it names none. */
        private fun senderOf(dto: EnvelopeDto): PeerIdentity? =
            dto.senderDeviceId.takeIf { it.isNotEmpty() }?.let { PeerIdentity(dto.senderUserId, it) }

        /** Whether [ice] is still unexpired at [nowMillis]. */
        @JvmStatic
        internal fun iceUsable(ice: IceConfiguration, nowMillis: Long): Boolean = ice.expiresAt > nowMillis

        /** Gives up on the pending description: marks it sent and drops the held candidates. */
        @JvmStatic
        internal fun abandonDescription(link: PeerLink) {
            // Uses the same lock as sendDescription, so a send in progress sees descriptionSent
            // and the held list change together.
            synchronized(link.heldCandidates) {
                link.descriptionSent = true
                link.heldCandidates.clear()
            }
        }

        /** The ICE candidate type (`host`, `srflx`, `relay`, ...) named in an SDP candidate line. */
        @JvmStatic
        fun candidateType(candidate: String): String =
            Regex("typ (\\w+)").find(candidate)?.groupValues?.get(1) ?: "unknown"
        /**
         * The budget that appReturnedToForeground and lookSlowly refill and the base of
         * retryEnsure's growing delay; it equals the literal 6 that ensure and onFrame write.
         */
        private const val RECONNECT_MAX_ATTEMPTS = 6
        /** How often an authenticated peer is pinged. */
        private const val HEARTBEAT_MILLIS = 5_000L
        /** How many rebuilds of one link are attempted before the session ends. */
        const val MAX_REBUILDS: Int = 4
    }
}
