/*
 * Starts following a room for one session and routes incoming signals to SignalLambda. The same
 * knownMembers reference goes to both followRoom and the signal handler, so whatever is stored in
 * it is what the handler reads when each signal arrives.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

internal class SyncSessionLambda(
    private val controller: LiveSessionController,
    private val session: LiveSession,
    private val roomOpen: AtomicBoolean,
    private val knownMembers: AtomicReference<List<RegistryUser>>,
    private val applyLock: Mutex,
    private val cursor: Ref.LongRef,
    private val applied: LinkedHashSet<String>,
    private val scope: CoroutineScope,
    private val localDeviceId: String,
    private val localUserId: String,
    private val ice: IceConfiguration,
    private val relayOnly: Boolean,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Each invoke builds a new SignalLambda, but it gets the same lock, cursor, applied set
        // and scope instances, so a repeated call continues from the existing state instead of
        // starting fresh. roomOpen goes only to followRoom.
        controller.followRoom(
            session = session,
            roomOpen = roomOpen,
            knownMembers = knownMembers,
            onSignal = SignalLambda(
                knownMembers = knownMembers,
                applyLock = applyLock,
                cursor = cursor,
                applied = applied,
                controller = controller,
                scope = scope,
                session = session,
                localDeviceId = localDeviceId,
                localUserId = localUserId,
                ice = ice,
                relayOnly = relayOnly,
            ),
        )
    }
}
