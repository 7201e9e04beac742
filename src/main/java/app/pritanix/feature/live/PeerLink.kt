/*
 * Holds the state for one WebRTC link to a single live member: setup timestamps, authentication
 * and challenge status, negotiated capabilities, and buffers for candidates, images and fills.
 * Most scalar fields are volatile, so single reads and writes show up across threads.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.CandidateBatcher
import app.pritanix.domain.live.ImageAssembly
import app.pritanix.domain.live.LiveFillAssembler
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.PeerChallenge

import java.util.concurrent.ConcurrentHashMap


import kotlinx.coroutines.Job

internal class PeerLink(
    val peer: LiveMember,
    val connection: WebRtcConnection,
) {
    /**
     * Fixed at construction; the other AtMillis timestamps start at 0.
     */
    val createdAtMillis: Long = System.currentTimeMillis()

    @Volatile
    var challengedAtMillis = 0L

    @Volatile
    var offeredAtMillis = 0L

    @Volatile
    var channelOpenedAtMillis = 0L

    @Volatile
    var firstFrameAtMillis = 0L

    @Volatile
    var authenticated = false

    /**
     * Starts at the creation time rather than at 0.
     */
    @Volatile
    var lastSeenMillis = System.currentTimeMillis()

    @Volatile
    var outstanding: PeerChallenge? = null

    @Volatile
    var heartbeat: Job? = null

    @Volatile
    var invite: NegotiationRef? = null

    @Volatile
    var relayedPath: Boolean? = null

    /**
     * The only flag here that starts true.
     */
    @Volatile
    var descriptionSent = true

    @Volatile
    var restarted = false

    @Volatile
    var protocolVersion = 0

    @Volatile
    var supportsIdeaRolls = false

    @Volatile
    var readsDeflatedFills = false

    @Volatile
    var supportsComments = false

    /**
     * A plain list, like the two maps below, with no locking of its own.
     */
    val heldCandidates = mutableListOf<String>()

    val candidates = CandidateBatcher()

    @Volatile
    var images = ImageAssembly(emptyMap())

    val imagesSent: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val fillAssemblies = mutableMapOf<String, LiveFillAssembler>()

    val fillStarted = mutableMapOf<String, Long>()

    @Volatile
    var heartbeatNonce = 0L

    /**
     * A concurrent map from an Int key to a send time in milliseconds, so threads can update it
     * without outside locking.
     */
    val probeSentAtMillis = ConcurrentHashMap<Int, Long>()

    @Volatile
    var probeNonce = 0L

    /** Which link of its session this is, counted from 1. */
    @Volatile
    var generation = 0
}
