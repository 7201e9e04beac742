package app.pritanix.feature.live

import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.domain.live.SignalType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume

class LiveSessionController : SignalNudgeListener, LiveInviteAnswerListener {

    val signaling = LiveSignalingRepositoryImpl()

    /** Waiting invitations by id, each signalled once its answer is available. */
    val answeredInvites = ConcurrentHashMap<String, Channel<Unit>>()

    override fun onAnswerAvailable(sessionId: String) {
        // A signal for an id with no waiting channel is dropped.
        answeredInvites[sessionId]?.trySend(Unit)
    }

    val _diagnostics = MutableStateFlow(LiveDiagnostics())

    /** Print one line of the live session's log and keep the last 60 lines in the diagnostics. */
    fun log(line: String) {
        println("NibiLive: $line")
        // The log is capped at 60 lines, so adding a 61st drops the oldest.
        _diagnostics.update { it.copy(log = (it.log + line).takeLast(60)) }
    }

    var current: Current? = null

    /** The id of the window being opened, or blank while none is. */
    @Volatile
    var switchingWindowId: String = ""

    /** A window joined but not yet described; its session takes precedence when negotiating. */
    @Volatile
    var reconnectContext: ReconnectContext? = null

    @Volatile
    var signallingGone: Boolean = false

    var avoidRelay: Boolean = false

    @Volatile
    var factory: PeerConnectionFactory? = null

    val links = ConcurrentHashMap<String, PeerLink>()

    val goodbyes = androidx.lifecycle.AtomicReference()

    val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Unlimited capacity means trySend never fails for lack of room.
     */
    val wake = Channel<Unit>(Channel.UNLIMITED)

    /**
     * The spare and its build time and ICE settings are read and cleared under spareLock.
     */
    @Volatile
    var spare: WebRtcConnection? = null
    var spareBuiltAtMillis: Long = 0
    var spareIce: IceConfiguration? = null
    val spareLock = Any()

    fun link(
        peer: LiveMember,
        session: LiveSession,
        sessionKey: String,
        turnToken: String,
        ice: IceConfiguration,
        avoidRelay: Boolean,
        connection: WebRtcConnection?,
        invite: CompletableDeferred<Unit>?,
    ): PeerLink {
        // The block runs only when no link exists for this device id; an existing link is returned
        // as is, and its connection and invite arguments are ignored.
        val link = links.getOrPut(peer.deviceId) {
            val factory = peerFactory()
            // A connection gathered ahead is used only while fresh and built for the
            // same ICE settings without relay avoidance; otherwise it is closed.
            val taken = if (connection == null) {
                synchronized(spareLock) {
                    spare?.let { candidate ->
                        spare = null
                        // Fresh means under 60 seconds old: built at 100_000 ms, it is fresh at
                        // 159_999 ms but not at 160_000 ms.
                        val fresh = System.currentTimeMillis() - spareBuiltAtMillis < 60_000L
                        if (fresh && !avoidRelay && spareIce == ice) {
                            candidate
                        } else {
                            candidate.close()
                            null
                        }
                    }
                }
            } else {
                // A supplied connection leaves the spare untouched for a later link.
                null
            }
            taken?.onDiagnostic = { note -> onDiagnostic(peer, note) }
            if (taken != null) log("using the connection gathered ahead for ${peer.deviceId.take(8)}")
            val created = PeerLink(
                peer = peer,
                connection = connection ?: taken ?: WebRtcConnection(
                    factory,
                    ice,
                    avoidRelay,
                    this.avoidRelay,
                    0,
                ) { note -> onDiagnostic(peer, note) },
            )
            log("peer ${peer.deviceId.take(8)}${if (invite != null) " (cold invitation)" else ""}")
            created.invite = invite
            // Each task runs once per new link; under the supervisor job, one failing does not
            // cancel the others.
            sessionScope.launch { giveListener(created, session) }
            sessionScope.launch { sealPeer(created.connection, created, session, sessionKey, turnToken) }
            sessionScope.launch { collectSignals(created, peer, session, sessionKey, turnToken, created.connection) }
            created
        }
        if (link.peer.deviceId == peer.deviceId && link.createdAtMillis < 0L) {
            log("reusing the link to ${peer.deviceId.take(8)}")
        }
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
    suspend fun lostLink(link: PeerLink, session: LiveSession, selfDeviceId: String) {
        // Identity check: a link that was replaced or dropped is not recovered, only its heartbeat
        // is stopped.
        if (links[link.peer.deviceId] !== link) {
            link.heartbeat?.cancel()
            return
        }
        signaling.resetConnections()
        // A second loss after a restart, or a closed channel, goes to a full reconnect with
        // authentication and any outstanding state cleared.
        if (link.restarted || !link.connection.channelIsOpen()) {
            link.authenticated = false
            link.outstanding = null
            reconnect(link)
            return
        }
        // Marked before negotiating so that the next loss reconnects instead of restarting again.
        link.restarted = true
        link.lastSeenMillis = System.currentTimeMillis()
        // A failed renewal is only logged; negotiation is still tried.
        if (signallingGone && !renewWindow()) {
            log("still no window; leaving the link to the ordinary path")
        }
        if (negotiate(link, session, selfDeviceId)) return
        // One renewal and one more attempt follow a failed negotiation; a failed renewal ends
        // recovery.
        if (!renewWindow()) return
        negotiate(link, session, selfDeviceId)
    }

    /**
     * Restart ICE toward one peer: the device with the lower id restarts it itself,
     * the other asks the peer to.
     */
    suspend fun negotiate(link: PeerLink, session: LiveSession, selfDeviceId: String): Boolean {
        // A window joined but not yet described is the one negotiated on.
        val target = reconnectContext?.session ?: session
        // Plain string ordering decides, so exactly one side restarts: "a1" restarts toward "b2",
        // and "b2" asks "a1". Equal ids fall to asking.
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
        val link = link(
            peer = peer,
            session = session,
            sessionKey = sessionKey,
            turnToken = turnToken,
            ice = ice,
            avoidRelay = avoidRelay,
            connection = null,
            invite = null,
        )
        wake.trySend(Unit)
        // A failed offer resumes with null rather than throwing; the set callbacks never fire for
        // creation alone.
        val offer = suspendCancellableCoroutine<SessionDescription?> { continuation ->
            link.connection.connection.createOffer(
                object : SdpObserver {
                    override fun onCreateSuccess(description: SessionDescription?) {
                        continuation.resume(description)
                    }

                    override fun onCreateFailure(error: String?) {
                        continuation.resume(null)
                    }

                    override fun onSetSuccess() = Unit

                    override fun onSetFailure(error: String?) = Unit
                },
                MediaConstraints(),
            )
        }
        if (offer == null) {
            log("could not make an offer")
            return
        }
        // Cleared before applying so a description abandoned from here on is not counted as sent.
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
        val sent = sendDescription(link, session, offer.description, "") { sendEntry(peer, link, session) }
        // A link replaced or removed meanwhile is left to whoever replaced it.
        if (!sent && links[peer.deviceId] !== link) return
        // The session ends only if it is still the one in use and no link is left.
        if (!sent && current?.session?.sessionId == session.sessionId && links.isEmpty()) {
            // Nothing else holds the session open.
            endSession("could not offer to ${peer.deviceId.take(8)}")
            return
        }
        log("offered to ${peer.deviceId.take(8)}")
    }
}
