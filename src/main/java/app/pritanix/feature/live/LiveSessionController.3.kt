package app.pritanix.feature.live

import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.domain.live.SignalType
import app.pritanix.domain.live.decodeCandidates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import java.util.concurrent.ConcurrentHashMap

class LiveSessionController(
    val signaling: LiveSignalingRepositoryImpl,
) : SignalNudgeListener, LiveInviteAnswerListener {

    val _diagnostics = MutableStateFlow(LiveDiagnostics())

    // Devices a call has already been offered to in this session.
    val offered: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    // Connections in progress, keyed by the other device's id.
    val links = ConcurrentHashMap<String, PeerLink>()

    // When each device of the current session last said goodbye.
    val goodbyes = WindowGoodbyes()

    val _remoteStrokes = MutableStateFlow(SessionCanvas())

    val canvasLock = Any()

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
        // A BYE carrying "reset" or "restart-ice" asks for the link to be rebuilt or restarted
        // rather than ended, so only a plain BYE is recorded as a goodbye.
        if (signal.type == SignalType.BYE && payload != "reset" && payload != "restart-ice") {
            // Remember the latest goodbye of the device; goodbyes kept for other
            // sessions are discarded.
            val base = goodbyes.base
            base.keys.removeIf { it != session.sessionId }
            // Keeping the later of the two times means a goodbye delivered out of order cannot
            // move the recorded time backwards.
            base.computeIfAbsent(session.sessionId) { ConcurrentHashMap() }
                .merge(signal.fromDeviceId, signal.createdAt) { old, new -> maxOf(old, new) }
        } else if (signal.type == SignalType.OFFER || signal.type == SignalType.ANSWER) {
            // An offer or answer written before the sender's goodbye belongs to a call
            // that has already ended.
            val said = goodbyes.base[session.sessionId]?.get(signal.fromDeviceId)
            // The comparison is strict, so an offer or answer stamped with the same time as the
            // goodbye is still accepted.
            if (said != null && said > signal.createdAt) {
                log("${signal.type} from ${signal.fromDeviceId.take(8)} predates its goodbye; ignored")
                return
            }
        }
        // An offer or answer from a device that said goodbye starts a new call.
        if (signal.type == SignalType.OFFER || signal.type == SignalType.ANSWER) {
            goodbyes.forget(session.sessionId, signal.fromDeviceId)
        }
        val restartPayload = if (signal.type == SignalType.OFFER) {
            // This is non-null only when the payload carried the prefix. For example,
            // "ice-restart:v=0…" gives "v=0…", while a plain "v=0…" gives null.
            signal.payload.removePrefix("ice-restart:").takeIf { it != signal.payload }
        } else null
        if (signal.type == SignalType.OFFER && restartPayload == null) {
            // Glare: both devices offered. The device with the lower id keeps its own
            // offer, unless that offer has gone unanswered for too long.
            val ours = links[signal.fromDeviceId]
            // The ids are compared as strings, so exactly one side of a glare keeps its own offer.
            // The rule applies only while our offer is still unanswered and the link is
            // unauthenticated.
            if (ours != null && !ours.authenticated && ours.connection.connection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER && localDeviceId < signal.fromDeviceId) {
                val waited = System.currentTimeMillis() - ours.offeredAtMillis
                // After 4 s without an answer, our offer is presumed lost and the incoming offer
                // wins instead.
                if (waited < 4_000L) {
                    log("both offered; ours to ${signal.fromDeviceId.take(8)} stands")
                    return
                }
                log("both offered; ours to ${signal.fromDeviceId.take(8)} went unanswered for ${waited}ms, so theirs stands")
            }
            // A new offer sets the call up afresh: retire the existing link.
            val stale = links.remove(signal.fromDeviceId)
            if (stale != null) {
                log("replacing the link to ${signal.fromDeviceId.take(8)}")
                stale.connection.close()
                // The canvas update is a read-modify-write of a shared value. The lock keeps
                // concurrent updates from overwriting each other.
                synchronized(canvasLock) {
                    _remoteStrokes.value = _remoteStrokes.value.forget(signal.fromDeviceId)
                }
            }
        }

        // A first offer has just had its entry removed, so it always builds a new link here. A
        // restart offer reuses the existing link.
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
            if (member == null) {
                log("offer from a device that has not joined dropped")
                return
            }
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
                // The prefix is stripped before applying. An answer without the prefix is applied
                // as is.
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
                    // The limit keeps any "|" inside the sdp text in the third part. A literal
                    // "null" becomes a null sdpMid, and an unreadable index falls back to 0.
                    val parts = candidate.split("|", limit = 3)
                    if (parts.size != 3) continue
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
                // This is logged only when nothing at all could be applied. A payload where some
                // candidates were skipped passes silently.
                if (applied == 0) log("undecodable candidate dropped")
            }

            SignalType.BYE -> {
                // Age is measured from the link's creation, not from its last activity. Both reset
                // and restart-ice treat a link younger than 15 s as still being built.
                val age = System.currentTimeMillis() - link.createdAtMillis
                when (signal.payload) {
                    "reset" -> {
                        // A reset is not a departure, so any earlier goodbye from this device no
                        // longer blocks its next offer or answer.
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
                        if (link.restarted) {
                            log("already restarting ICE with ${signal.fromDeviceId.take(8)}")
                            return
                        }
                        // ICE cannot be restarted without an open channel, so the link is rebuilt
                        // from scratch instead.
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
                        // Removing the device from the offered set allows it to be offered a call
                        // again if it comes back.
                        offered.remove(signal.fromDeviceId)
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
    private suspend fun answerOffer(link: PeerLink, connection: WebRtcConnection, session: LiveSession, signal: Signal) {
        val answer = connection.createAnswer() ?: run {
            log("could not make an answer")
            return
        }
        // The new answer has not been sent yet.
        link.descriptionSent = false
        if (!connection.applyLocal(answer)) {
            abandonDescription(link)
            log("could not answer")
            return
        }
        link.invite?.let { invite ->
            sendDescription(link, session, answer.description, "") { description ->
                signaling.answerInvite(invite, signal.fromDeviceId, description)
            }
        } ?: sendDescription(link, session, answer.description, "") { description ->
            signaling.send(session.sessionId, signal.fromDeviceId, SignalType.ANSWER, description)
        }
        log("answered ${signal.fromDeviceId.take(8)}")
    }

    /**
     * Answers an ICE restart offer whose remote description has been applied.
     */
    private suspend fun answerRestart(link: PeerLink, connection: WebRtcConnection, session: LiveSession, signal: Signal) {
        val answer = connection.createAnswer() ?: run {
            log("could not answer a restart")
            return
        }
        link.descriptionSent = false
        if (!connection.applyLocal(answer)) {
            abandonDescription(link)
            log("could not answer a restart")
            return
        }
        // The answering side marks the link as restarted only once the answer is applied. A failed
        // restart therefore leaves the flag unchanged.
        link.restarted = true
        link.lastSeenMillis = System.currentTimeMillis()
        // The prefix lets the other side recognise this as a restart answer and strip it before
        // applying.
        sendDescription(link, session, answer.description, "ice-restart:") { description ->
            signaling.send(session.sessionId, signal.fromDeviceId, SignalType.ANSWER, description)
        }
        log("answered a restart from ${signal.fromDeviceId.take(8)}")
    }
}
