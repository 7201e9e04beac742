package app.pritanix.feature.live

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveFailure
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.RoomEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/**
 * Keeps the signaling session state and message stream moving for one live session.
 */
class SyncSessionRoutine(
    private val session: LiveSession,
    private val scope: CoroutineScope,
    private val localDeviceId: String,
    private val controller: LiveSessionController,
    private val localUserId: String,
    private val ice: IceConfiguration,
    private val relayOnly: Boolean,
) {
    suspend fun run() {
        val floor = Ref.LongRef()
        // Fetch signals from shortly before the server's join time.
        floor.element = (session.serverTimeMillis - 2000L).coerceAtLeast(0L)
        val seen = controller.seenSignals.getOrPut(session.sessionId) { LinkedHashSet() }
        // Give up if no peer has joined by then.
        val deadline = System.currentTimeMillis() + 60_000
        // Whether anyone else is in the session yet.
        val joined = AtomicBoolean(session.members.any { it.deviceId != localDeviceId })
        val childFlag = AtomicBoolean(false)
        val gone = AtomicBoolean(false)

        val mutex = Mutex()
        val membersRef = AtomicReference(session.members)

        // Runs alongside this loop and shares its dedup state.
        scope.launch { syncSessionChild(controller, session, childFlag, membersRef, mutex, floor, seen, scope, localDeviceId, localUserId, ice, relayOnly) }

        // Snapshot of the peers present at start, excluding this device; later peers are judged by
        // device id order instead.
        val ids = session.members.map { it.deviceId }
            .filter { it != localDeviceId }
            .toSet()
        session.members
            .filter { it.deviceId != localDeviceId && !controller.goodbyes.saidIn(session.sessionId, it.deviceId) }
            .forEach {
                if (controller.links.containsKey(it.deviceId)) {
                    controller.offered.add(it.deviceId)
                } else if (controller.offered.add(it.deviceId)) {
                    controller.log("offering to ${it.deviceId.take(8)}, who was here first")
                    scope.launch { startPeerLink(ice, it, session, controller, localDeviceId, localUserId, scope, relayOnly) }
                }
            }

        // Started on the controller's scope so it outlives this loop.
        controller.sessionScope.launch { syncSessionWatch(controller, session, localUserId, joined, gone, localDeviceId, ice, relayOnly) }

        while (currentCoroutineContext().isActive) {
            // Polls from one millisecond below the floor so signals sharing the newest createdAt
            // are fetched again rather than missed; the seen set drops the repeats. A floor of
            // 5000 requests from 4999.
            val result = controller.signaling.sync(session.sessionId, (floor.element - 1).coerceAtLeast(0))
            when (result) {
                is AppResult.Success -> {
                    val out = result.value
                    // Updated before the signals are applied so the child routine sees the same
                    // member list.
                    membersRef.set(out.session.members)
                    out.signals.forEach {
                        take(mutex, floor, seen, controller, scope, session, localDeviceId, localUserId, ice, relayOnly, it, out.session.members, true)
                    }
                    // Stop once there is no current session.
                    if (controller.current == null) break

                    val currentMembers = out.session.members
                    currentMembers.forEach { entry ->
                        if (entry.deviceId != localDeviceId) {
                            // The first peer seen moves the state to connecting.
                            if (joined.compareAndSet(false, true)) controller._diagnostics.update { it.copy(state = ConnectionState.CONNECTING) }
                            if (controller.goodbyes.saidIn(session.sessionId, entry.deviceId)) {
                                // A peer that said goodbye in this session is not offered to again.
                                controller.log("not offering to ${entry.deviceId.take(8)}: they left this window")
                            } else if (controller.links.containsKey(entry.deviceId)) {
                                // A link already exists; only mark the peer as offered.
                                controller.offered.add(entry.deviceId)
                            } else {
                                if (controller.offered.add(entry.deviceId)) {
                                    // String comparison of device ids, so both sides agree on who
                                    // dials a later joiner.
                                    if (entry.deviceId in ids) {
                                        // Present from the start: offer directly.
                                        controller.offerTo(entry, session, localDeviceId, localUserId, ice, relayOnly)
                                    } else if (localDeviceId < entry.deviceId) {
                                        // For a peer that joined later, only the side with the
                                        // smaller device id dials, so both don't offer.
                                        scope.launch { syncSessionOffer(ice, entry, session, controller, localDeviceId, localUserId, scope, relayOnly) }
                                    }
                                }
                            }
                        }
                    }
                }

                is AppResult.Failure -> {
                    val error = result.error
                    // These statuses mean the session is gone; anything else is retried.
                    val dead = error is DomainError.Service &&
                        error.status in setOf(403, 404, 410)
                    // A failure reaches the deadline check and the wait below before the next
                    // attempt.
                    if (dead) {
                        controller.log("session sync stopped: $error")
                        controller.endSession("session gone")
                        break
                    }
                    controller.log("session sync retrying: $error")
                }
            }

            if (!joined.get() && System.currentTimeMillis() >= deadline) {
                controller.log("no peer joined within 60s")
                controller._diagnostics.update { it.copy(state = ConnectionState.FAILED, failure = LiveFailure.PEER_NEVER_JOINED) }
                controller.retryEnsureSoon(false)
                break
            }

            // Wait before the next poll: on the wake once every link is authenticated, briefly
            // while links are still negotiating, and up to a minute while there are none.
            val all = controller.links.values.isNotEmpty() &&
                controller.links.values.all { it.authenticated }
            when {
                // With every link authenticated there is no timeout; the loop resumes only on a
                // wake.
                all -> controller.wake.receive()
                // A set child flag stretches the wait for negotiating links from 1s to 5s.
                controller.links.values.any { !it.authenticated } && childFlag.get() -> {
                    withTimeoutOrNull(5000L) { linkWatch(controller, runner = 4) }
                }
                controller.links.values.any { !it.authenticated } ->
                    withTimeoutOrNull(1000L) { linkWatch(controller, runner = 5) }
                else -> {
                    withTimeoutOrNull(60_000L) { linkWatch(controller, runner = 5) }
                }
            }
        }
    }

    /**
     * Shares the mutex with the child routine, so floor, seen and apply run one signal at a time.
     */
    private suspend fun take(mutex: Mutex, floor: Ref.LongRef, seen: LinkedHashSet<String>, controller: LiveSessionController, scope: CoroutineScope, session: LiveSession, localDeviceId: String, localUserId: String, ice: IceConfiguration, relayOnly: Boolean, signal: Signal, members: List<LiveMember>, trackCreatedAt: Boolean) = mutex.withLock {
        // The floor moves before the duplicate check and only ever upward, so a repeated signal
        // can still raise it but never lower it.
        if (trackCreatedAt) floor.element = maxOf(floor.element, signal.createdAt)
        if (!seen.add(signal.messageId)) return@withLock
        // Keep the dedup set bounded.
        if (seen.size > 256) seen.remove(seen.first())
        controller.apply(scope, signal, session, localDeviceId, localUserId, ice, relayOnly, members)
    }

    /** Follows the session's room socket beside the poll, applying its signals through the same dedup. */
    private suspend fun syncSessionChild(controller: LiveSessionController, session: LiveSession, roomOpen: AtomicBoolean, knownMembers: AtomicReference<List<LiveMember>>, mutex: Mutex, floor: Ref.LongRef, seen: LinkedHashSet<String>, scope: CoroutineScope, localDeviceId: String, localUserId: String, ice: IceConfiguration, relayOnly: Boolean) {
        controller.followRoom(session, roomOpen, knownMembers) { event ->
            when (event) {
                // Room signals do not move the poll's floor: their times come from another clock.
                is RoomEvent.Received -> take(mutex, floor, seen, controller, scope, session, localDeviceId, localUserId, ice, relayOnly, event.signal, knownMembers.get(), false)
                is RoomEvent.Arrived -> {
                    // Each device keeps at most one member, and the arrived member goes last.
                    knownMembers.updateAndGet { members -> members.filterNot { it.deviceId == event.member.deviceId } + event.member }
                    // A later joiner is dialled by the side with the smaller device id.
                    if (event.member.deviceId != localDeviceId && localDeviceId < event.member.deviceId &&
                        !controller.links.containsKey(event.member.deviceId) && controller.offered.add(event.member.deviceId)
                    ) {
                        scope.launch { syncSessionOffer(ice, event.member, session, controller, localDeviceId, localUserId, scope, relayOnly) }
                    }
                }
                else -> controller.wake.trySend(Unit)
            }
        }
    }

    /** Opens a link to a member who was here first. */
    private suspend fun startPeerLink(ice: IceConfiguration, member: LiveMember, session: LiveSession, controller: LiveSessionController, localDeviceId: String, localUserId: String, scope: CoroutineScope, relayOnly: Boolean) {
        controller.offerTo(member, session, localDeviceId, localUserId, ice, relayOnly)
    }

    /** Opens a link to a member who joined later; the other side waits, and offers itself only if this never comes. */
    private suspend fun syncSessionOffer(ice: IceConfiguration, member: LiveMember, session: LiveSession, controller: LiveSessionController, localDeviceId: String, localUserId: String, scope: CoroutineScope, relayOnly: Boolean) {
        controller.offerTo(member, session, localDeviceId, localUserId, ice, relayOnly)
    }

    /** Watches the drawing of the session's note and invites a peer to draw when nobody has come. */
    private suspend fun syncSessionWatch(controller: LiveSessionController, session: LiveSession, localUserId: String, joined: AtomicBoolean, invited: AtomicBoolean, localDeviceId: String, ice: IceConfiguration, relayOnly: Boolean) {
        controller.watchDrawing(session, localUserId, joined, invited, localDeviceId, ice, relayOnly)
    }

    /** Waits for a wake of the session's poll. */
    private suspend fun linkWatch(controller: LiveSessionController, runner: Int) {
        LiveSessionWatcher(controller, runner.toByte()).run()
    }
}
