/*
 * Waits for a peer's data channel to open, then sends a hello frame, issues a nonce challenge and
 * starts probing the link. If the channel does not open within the timeout, the link is rebuilt
 * only when it is still the controller's current link for that device. Once the channel is open,
 * the challenge is stored on the link before its frame is sent. Checking the reply is launched in
 * the session scope so that probing can begin at once.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.LiveFillAssembler
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.PeerChallenge
import app.pritanix.feature.live.wire.AuthChallengeDto
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.SessionHelloDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class ChannelOpenWatch(
    private val link: PeerLink,
    private val controller: LiveSessionController,
    private val peer: LiveMember,
    private val session: LiveSession,
    private val localDeviceId: String,
    private val localUserId: String,
    private val connection: WebRtcConnection,
) {
    // Waits for the data channel, then says hello, challenges the peer and probes it.
    suspend fun run() {
        // Invited peers get a longer window to open the channel.
        val channelTimeoutMillis = if (link.invite != null) 120_000L else 25_000L
        // A null result means the wait ran out, for example after 25 s for a link without an
        // invite.
        val opened = withTimeoutOrNull(channelTimeoutMillis) {
            connection.awaitOpenChannel()
        }
        if (opened == null) {
            // This is an identity check: only the link still registered for this device is
            // rebuilt, so a link that has already been replaced does not start another reconnect.
            if (controller.links[peer.deviceId] === link) {
                val from = peer.deviceId.take(8)
                controller.log("channel to $from never opened; rebuilding")
                controller.reconnect(link)
            }
            return
        }
        controller.log("channel open to ${peer.deviceId.take(8)}")
        link.channelOpenedAtMillis = System.currentTimeMillis()
        val hello = LiveProtocol.encode(
            controller.envelope(session, localDeviceId, localUserId)
                .copy(
                    hello = SessionHelloDto(
                        LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS,
                        LiveFillAssembler.EXTRA_READABLE_GEOMETRY_KINDS,
                    ),
                ),
        )
        link.connection.send(hello)

        // The nonce is 32 fresh random bytes from the controller's random source, and the
        // challenge expires 60 s after it is created.
        val nonce = ByteArray(32).also { controller.random.nextBytes(it) }
        val challenge = PeerChallenge(
            sessionId = session.sessionId,
            challengerDeviceId = localDeviceId,
            responderDeviceId = link.peer.deviceId,
            nonce = nonce,
            expiresAtMillis = System.currentTimeMillis() + 60_000L,
        )
        // The outstanding challenge and its timestamp are set before the frame goes out, so they
        // are already in place when a reply arrives.
        link.outstanding = challenge
        link.challengedAtMillis = System.currentTimeMillis()
        val challengeFrame = LiveProtocol.encode(
            controller.envelope(session, localDeviceId, localUserId)
                .copy(authChallenge = AuthChallengeDto(nonce, challenge.expiresAtMillis)),
        )
        link.connection.send(challengeFrame)
        controller.log("challenged ${link.peer.deviceId.take(8)}")

        // This is not awaited, so run continues straight to probing while runChallenge handles the
        // challenge.
        controller.sessionScope.launch {
            controller.runChallenge(link, challenge, challengeFrame)
        }

        controller.probe(link, session, localDeviceId, localUserId, round = 0)
        // Round 0 is always sent; rounds 1 to 4 follow at 200 ms intervals only when verbose
        // logging is on, about 800 ms in all.
        if (!controller.verboseLogging) return
        for (round in 1..4) {
            delay(200L)
            controller.probe(link, session, localDeviceId, localUserId, round = round)
        }
    }
}
