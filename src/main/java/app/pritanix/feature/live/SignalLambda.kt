/*
 * Adapts the signal callback into a suspend function object that forwards each delivered Signal to
 * take, along with the state this object holds. The lock, the cursor box and the applied set are
 * shared references, so any change take makes to them carries over to the next signal.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.Signal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

internal class SignalLambda(
    private val knownMembers: AtomicReference<List<RegistryUser>>,
    private val applyLock: Mutex,
    private val cursor: Ref.LongRef,
    private val applied: LinkedHashSet<String>,
    private val controller: LiveSessionController,
    private val scope: CoroutineScope,
    private val session: LiveSession,
    private val localDeviceId: String,
    private val localUserId: String,
    private val ice: IceConfiguration,
    private val relayOnly: Boolean,
) : suspend (Signal) -> Unit {
    override suspend fun invoke(signal: Signal) {
        // The list is read once per signal, so a list swapped in while take runs is not seen by
        // this call.
        val members: List<RegistryUser> = knownMembers.get()
        // Hands the incoming signal, with the current member snapshot, to the session's shared take step.
        take(
            applyLock,
            cursor,
            applied,
            controller,
            scope,
            session,
            localDeviceId,
            localUserId,
            ice,
            relayOnly,
            signal,
            members,
            false,
        )
    }
}
