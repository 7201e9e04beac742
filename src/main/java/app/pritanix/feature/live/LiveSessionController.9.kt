package app.pritanix.feature.live

import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.LiveFailure
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.SignalNudgeListener
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LiveSessionController(
    val signaling: LiveSignalingRepositoryImpl,
    val foreground: ProcessAppForeground,
) : SignalNudgeListener, LiveInviteAnswerListener {

    companion object {
        /** How many rebuilds of one link are attempted before the session ends. */
        const val MAX_REBUILDS: Int = 4
    }

    var current: Current? = null

    /** The last ensure request, kept so a failed attempt knows what to ask for next. */
    @Volatile
    var lastEnsure: EnsureRequest? = null

    /** Everything a reconnect needs for the life of the window. */
    @Volatile
    var reconnectContext: ReconnectContext? = null

    @Volatile
    var retriesLeft: Int = 0

    var retryJob: Job? = null

    @Volatile
    var signallingGone: Boolean = false

    var slowLookJob: Job? = null

    val _diagnostics: MutableStateFlow<LiveDiagnostics> = MutableStateFlow(LiveDiagnostics())

    val links: ConcurrentHashMap<String, PeerLink> = ConcurrentHashMap<String, PeerLink>()

    val offered: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    val goodbyes: androidx.lifecycle.AtomicReference = androidx.lifecycle.AtomicReference()

    // ── The conversation ──────────────────────────────────────────────────────────

    val _room: MutableStateFlow<String> = MutableStateFlow("")

    val _roomPeers: MutableStateFlow<Set<String>> = MutableStateFlow<Set<String>>(emptySet())

    val _commentPeers: MutableStateFlow<List<CommentPeer>> = MutableStateFlow<List<CommentPeer>>(emptyList())

    /** Each reported peer's own list of who is on the mesh with them, by their device id. */
    val roomMembers: ConcurrentHashMap<String, Set<String>> = ConcurrentHashMap<String, Set<String>>()

    /** Rebuild attempts per peer device id. */
    val rebuilds: ConcurrentHashMap<String, Int> = ConcurrentHashMap<String, Int>()

    val sessionScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Conflated, so repeated wakes collapse into a single pending signal and trySend never
     * suspends.
     */
    val wake: Channel<Unit> = Channel<Unit>(Channel.CONFLATED)

    val _remoteStrokes: MutableStateFlow<SessionCanvas> = MutableStateFlow(SessionCanvas())

    val canvasLock: Any = Any()

    fun publishRoomPeers() {
        val conversationId = _room.value
        val reported: Set<String> =
            if (conversationId.isBlank()) {
                emptySet()
            } else {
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
    fun rebuildFromScratch(link: PeerLink) {
        val byAnInvite = link.invite != null
        log("closing${if (byAnInvite) " the invitation's" else ""} link to ${link.peer.deviceId.take(8)}: rebuilding")
        link.heartbeat?.cancel()
        // This is a conditional remove, so a newer link already stored under the same device id is
        // left in place.
        links.remove(link.peer.deviceId, link)
        link.connection.close()
        publishRoomPeers()
        // The lock makes the read and the write of the strokes one step, so concurrent forgets
        // cannot overwrite each other.
        synchronized(canvasLock) {
            _remoteStrokes.value = _remoteStrokes.value.forget(link.peer.deviceId)
        }
        offered.remove(link.peer.deviceId)
        _diagnostics.update {
            it.copy(connectedPeerCount = links.size, authenticatedPeerCount = proven(), authenticatedPeerIds = provenIdentities())
        }
    }

    /** Rebuilds a peer link that died, up to [MAX_REBUILDS] times before ending the session. */
    fun reconnect(link: PeerLink) {
        // The link stays in the map untouched, so a later call can still rebuild it.
        if (!foreground.isForeground()) {
            log("not rebuilding ${link.peer.deviceId.take(8)}: the app is not in front of anybody")
            return
        }
        // If they ended this link in the current window, drop it instead of rebuilding.
        val window = reconnectContext
        if (window?.session != null && goodbyes.saidIn(window.session.sessionId, link.peer.deviceId)) {
            log("not rebuilding ${link.peer.deviceId.take(8)}: they ended the link in this window")
            drop(link, true)
            return
        }
        // The dead link's strokes are forgotten before any new connection opens.
        link.heartbeat?.cancel()
        synchronized(canvasLock) {
            _remoteStrokes.value = _remoteStrokes.value.forget(link.peer.deviceId)
        }
        // Without signalling there is nothing to rebuild over: close the link, stop and retry later.
        if (signallingGone) {
            links.remove(link.peer.deviceId, link)
            link.connection.close()
            synchronized(canvasLock) {
                _remoteStrokes.value = _remoteStrokes.value.forget(link.peer.deviceId)
            }
            log("link lost with no window to rebuild it in")
            stop()
            val prior = _diagnostics.value
            // Diagnostics start over as FAILED, keeping only the log.
            _diagnostics.value = LiveDiagnostics(state = ConnectionState.FAILED, log = prior.log)
            retryEnsureSoon(false)
            return
        }
        // With no reconnect context the link is dropped rather than rebuilt.
        val r = reconnectContext ?: return drop(link, false)
        // This remove only succeeds while the map still holds this exact link. If a newer link
        // replaced it, or another call already removed it, nothing is rebuilt twice.
        if (!links.remove(link.peer.deviceId, link)) return
        publishRoomPeers()
        // The counter goes up before the check. With MAX_REBUILDS at 4, attempts 1 to 4 rebuild
        // and the fifth ends the session.
        val attempt = (rebuilds[link.peer.deviceId] ?: 0) + 1
        rebuilds[link.peer.deviceId] = attempt
        if (attempt > MAX_REBUILDS) {
            link.connection.close()
            synchronized(canvasLock) {
                _remoteStrokes.value = _remoteStrokes.value.forget(link.peer.deviceId)
            }
            endSession("could not rebuild the link to ${link.peer.deviceId.take(8)}")
            return
        }
        link.connection.close()
        synchronized(canvasLock) {
            _remoteStrokes.value = _remoteStrokes.value.forget(link.peer.deviceId)
        }
        _diagnostics.update {
            val proven = proven()
            it.copy(
                state = if (proven == 0) ConnectionState.CONNECTING else ConnectionState.CONNECTED,
                connectedPeerCount = links.size,
                authenticatedPeerCount = proven,
                authenticatedPeerIds = provenIdentities(),
                isSyncing = proven > 0,
                lastError = LiveFailure.CONNECTION_LOST,
            )
        }
        log("reconnecting ${link.peer.deviceId.take(8)}")
        wake.trySend(Unit)
        // The side with the lower device id offers; the other answers.
        val weOffer = r.localDeviceId < link.peer.deviceId
        if (weOffer) r.scope.launch { reconnectAsOffer(r, link) } else r.scope.launch { reconnectAsAnswer(r, link) }
    }

    /** Asks for a new session window for the current conversation; true once one is in place. */
    suspend fun renewWindow(): Boolean {
        val context = reconnectContext ?: return false
        val session = context.session
        log("no window to negotiate in; asking for another")
        return when (val result = signaling.renewSession(session.conversationId, session.noteId)) {
            is AppResult.Success -> {
                val renewed = result.value
                // The current session and the reconnect context are both replaced by the renewed
                // session. They keep the same device, user, ICE servers and relay setting.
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
                syncSession(renewed, sessionScope, context.localDeviceId, context.localUserId, context.ice, context.relayOnly)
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
    suspend fun restartIce(link: PeerLink, session: LiveSession): Boolean {
        // The ICE restart must be requested before describing, so the offer made next carries new
        // ICE credentials.
        link.connection.connection.restartIce()
        val description = link.connection.describe()
        if (description == null) {
            log("could not make a restart offer")
            return false
        }
        // This is cleared before the restart offer is applied, so it no longer reflects the
        // previous description.
        link.descriptionSent = false
        if (!link.connection.applyLocal(description)) {
            abandonDescription(link)
            log("could not offer a restart")
            return false
        }
        log("restarting ICE with ${link.peer.deviceId.take(8)}")
        return sendDescription(link, session, description.description, "ice-restart:") { signal ->
            sendSignal(session, link, signal)
        }
    }

    /** Retries the last ensure request while the budget lasts, then falls back to a slow lookup. */
    fun retryEnsureSoon(instant: Boolean) {
        val request = lastEnsure ?: return
        // Only one retry runs at a time. A call while one is active neither starts another nor
        // spends budget.
        if (retryJob?.isActive == true) return
        if (retriesLeft > 0) {
            retriesLeft--
            retryJob = sessionScope.launch { retryEnsure(request, instant) }
            return
        }
        log("the retry budget is spent; looking slowly from here")
        // At most one slow lookup runs at a time, however often the budget is found spent.
        if (slowLookJob?.isActive != true) {
            slowLookJob = sessionScope.launch { lookSlowly(request) }
        }
    }
}
