package app.pritanix.feature.live

import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInvite
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.feature.live.wire.LinkProbeDto
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class LiveSessionController(
    val invites: LiveInviteRepositoryImpl,
    val sessionScope: CoroutineScope,
) : SignalNudgeListener, LiveInviteAnswerListener {

    // The invitation this device has sent and is still waiting on, so that a
    // second one for the same note is not sent while it is pending.
    val outstandingInvite = java.util.concurrent.atomic.AtomicReference<OutstandingInvite?>(null)

    // Answers prepared ahead of time by prepareInvite.
    val preparedInvites = ConcurrentHashMap<String, PreparedInvite>()

    // Channels for the answers to invitations this device sent, keyed by invite id.
    val answeredInvites = ConcurrentHashMap<String, kotlinx.coroutines.channels.Channel<Unit>>()

    val links = ConcurrentHashMap<String, PeerLink>()

    // Devices this controller has already asked to draw.
    val offered = ConcurrentHashMap.newKeySet<String>()

    /**
     * Source of the per-link probe nonces.
     */
    val random = java.security.SecureRandom()
    var job: Job? = null
    var avoidRelay: Boolean = false
    @Volatile var factory: PeerConnectionFactory? = null
    @Volatile var cachedIce: IceConfiguration? = null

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
        // Invitations are tied to a note; a session without one sends nothing.
        val noteId = session.noteId ?: return false
        val existing = outstandingInvite.get()
        // Only an unexpired invitation for the same note blocks a new one; an expired one or one
        // for another note is replaced.
        if (existing != null && existing.noteId == noteId && existing.expiresAtMillis > System.currentTimeMillis()) {
            // A previous offer for this note is still outstanding.
            log("still waiting on the invitation sent a moment ago")
            return false
        }

        val connection = WebRtcConnection(
            peerFactory(),
            iceConfiguration,
            enablePerformanceLogging,
            avoidRelay,
            0,
            ::sendSignal,
        )
        // The gathering coroutine writes while the snapshot below reads, so the list must tolerate
        // concurrent access; addIfAbsent drops candidates reported twice.
        val gathered = java.util.concurrent.CopyOnWriteArrayList<String>()
        val gathering = sessionScope.launch {
            connection.gatherLocalCandidates().collect { candidate -> gathered.addIfAbsent(candidate) }
        }

        // Suspends until createOffer reports back; a failure resumes with null instead of
        // throwing, so the caller handles both outcomes through one value.
        val offer = suspendCancellableCoroutine<org.webrtc.SessionDescription?> { continuation ->
            connection.connection.createOffer(
                object : SdpObserver {
                    override fun onCreateSuccess(description: SessionDescription?) {
                        continuation.resume(description)
                    }

                    override fun onCreateFailure(error: String?) {
                        continuation.resume(null)
                    }

                    // Only the create callbacks matter for an offer; the set callbacks are left
                    // empty.
                    override fun onSetSuccess() {}

                    override fun onSetFailure(error: String?) {}
                },
                MediaConstraints(),
            )
        }
        // Without an offer there is nothing to send, so candidate gathering is stopped too.
        if (offer == null) {
            gathering.cancel()
            return false
        }
        if (!connection.applyLocal(offer)) return false

        // Send whatever candidates have been gathered after a short wait
        // rather than waiting for the whole set.
        kotlinx.coroutines.delay(250)
        // Stops gathering and takes a snapshot; candidates found after this point are not included
        // in the invitation.
        gathering.cancel()
        val candidates = gathered.toList()

        // With no other member, the invitation is created with no target device.
        val peer = session.members.firstOrNull { it.deviceId != selfDeviceId }
        val created = appResultOf(invites.io) {
            invites.createInvite(
                conversationId = session.conversationId,
                noteId = noteId,
                offer = offer.description,
                candidates = candidates,
                toDeviceId = peer?.deviceId,
            )
        }
        // On failure, the connection is closed so it does not stay open with no invitation behind
        // it.
        val invite: LiveInvite = (created as? AppResult.Success)?.value ?: run {
            log("could not ask anybody to draw: ${(created as? AppResult.Failure)?.error}")
            connection.close()
            return false
        }

        // When both devices offer to each other, the one whose device id is
        // greater withdraws its invitation.
        if (peer != null && invite.toDeviceId < selfDeviceId) {
            // Device ids compare as strings, character by character, so both sides of a crossed
            // offer reach the same verdict and exactly one withdraws.
            appResultOf(invites.io) { invites.dismissInvite(invite.inviteId) }
            connection.close()
            log("withdrew an invitation in favour of ${invite.toDeviceId.take(8)}")
            return false
        }

        // Recorded only after the tie-break above, so a withdrawn invitation never blocks the next
        // offer for this note.
        outstandingInvite.set(
            OutstandingInvite(
                invite.inviteId,
                session.conversationId,
                noteId,
                invite.expiresAtMillis,
            ),
        )

        // The expected peer comes from the server's invitation rather than the local member list,
        // so the link is checked against the device actually invited.
        val expected = LiveMember(
            userId = invite.toUserId,
            deviceId = invite.toDeviceId,
            identityPublicKey = invite.toIdentityPublicKey,
        )
        val negotiation = LiveInviteNegotiation(invite.inviteId, invite.negotiationId)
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
        // Registered before the waiter starts so an answer arriving early is not missed. A
        // conflated channel never suspends the sender, and repeated answers collapse into one.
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
    suspend fun prepareInvite(conversationId: String) {
        val started = System.currentTimeMillis()
        val bootstrap = when (val result = withContext(invites.io) { invites.canvasBootstrap(conversationId) }) {
            is AppResult.Success -> result.value
            is AppResult.Failure -> return
        }

        // A bootstrap without a sender device or key, or one already expired, cannot be answered,
        // so nothing is prepared.
        if (bootstrap.fromDeviceId.isBlank() || bootstrap.fromIdentityPublicKey.isBlank() ||
            bootstrap.expiresAtMillis <= System.currentTimeMillis()
        ) {
            return
        }

        // A cached configuration is reused only while still usable at the current time; otherwise
        // it is fetched, and a failed fetch abandons the preparation.
        val iceConfiguration = cachedIce?.takeIf { StrokeCodec.iceUsable(it, System.currentTimeMillis()) }
            ?: when (val result = appResultOf(invites.io) { invites.iceConfiguration(conversationId) }) {
                is AppResult.Success -> result.value
                is AppResult.Failure -> return
            }

        val connection = WebRtcConnection(
            peerFactory(),
            iceConfiguration,
            false,
            avoidRelay,
            0,
            { signal -> sendSignal(signal, bootstrap) },
        )
        val offer = org.webrtc.SessionDescription(
            org.webrtc.SessionDescription.Type.OFFER,
            bootstrap.offer,
        )
        // A connection whose remote offer did not apply is closed rather than stored.
        if (!connection.setRemote(offer)) {
            connection.close()
            log("the offer in ${bootstrap.fromDeviceId.take(8)}'s invitation did not apply")
            return
        }

        val session = LiveSession(
            sessionId = bootstrap.sessionId,
            conversationId = bootstrap.conversationId,
            noteId = bootstrap.noteId,
            userId = bootstrap.fromDeviceId,
            expiresAtMillis = bootstrap.expiresAtMillis,
            members = listOf(
                LiveMember(
                    userId = bootstrap.fromUserId,
                    deviceId = bootstrap.fromDeviceId,
                    identityPublicKey = bootstrap.fromIdentityPublicKey,
                ),
            ),
        )
        // One prepared answer per conversation; a later preparation replaces the entry.
        preparedInvites[conversationId] = PreparedInvite(bootstrap, session, iceConfiguration, connection)
        log("prepared the answer to ${bootstrap.fromDeviceId.take(8)}'s invitation in ${System.currentTimeMillis() - started}ms")
    }

    /**
     * Sends one link probe and remembers when it was sent under its sequence number.
     */
    fun probe(link: PeerLink, session: LiveSession, selfUserId: String, selfDeviceId: String, sequence: Int) {
        // One nonce per link, chosen on the first probe; zero means it has not been chosen yet.
        if (link.probeNonce == 0L) link.probeNonce = random.nextLong().let { if (it == 0L) 1L else it }
        // Keyed by sequence so each answer can be matched with the send time of its own probe.
        link.probeSentAtMillis[sequence] = System.currentTimeMillis()
        link.connection.send(
            LiveProtocol.encode(
                envelope(session, selfUserId, selfDeviceId).copy(
                    linkProbe = LinkProbeDto(sequence, link.probeNonce, answer = false),
                ),
            ),
        )
    }

    /**
     * Counts only links whose peer has been authenticated.
     */
    fun proven(): Int = links.values.count { it.authenticated }

    fun provenIdentities(): List<PeerIdentity> = links.values
        .filter { it.authenticated }
        .map { PeerIdentity(it.peer.userId, it.peer.deviceId) }
}
