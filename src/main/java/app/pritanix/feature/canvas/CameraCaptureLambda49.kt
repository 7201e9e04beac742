/*
 * Serves as one lifecycle observer class for four different targets, and classId decides how each
 * event is applied. Variant 0 counts stops. Variant 1 passes the host lifecycle state into a nav
 * controller and its back stack entries. Variant 2 lets a saved-state registry save only between
 * start and stop. Any other id forwards resume and pause into a producer channel as true and
 * false.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.internal.NavControllerImpl
import androidx.savedstate.internal.SavedStateRegistryImpl
import kotlinx.coroutines.channels.ProducerCoroutine

class CameraCaptureLambda49(
    val target: Any?,
    val classId: Byte
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (classId) {
            0.toByte() -> {
                val startupGuard = target as ParcelableSnapshotMutableIntState
                // Only ON_STOP increments the counter, so after two stops the value has grown by
                // 2. Every other event leaves it unchanged.
                if (event == Lifecycle.Event.ON_STOP) startupGuard.value = startupGuard.value + 1
                return
            }

            1.toByte() -> {
                val navigator = target as NavControllerImpl
                navigator.hostLifecycleState = event.targetState
                // Entries are updated only once a graph is set. The host state above is recorded
                // either way.
                if (navigator._graph != null) {
                    // Iterates over a copy, so changes to backQueue made during updateState do not
                    // disturb this loop.
                    for (i in navigator.backQueue.toMutableList()) {
                        val entry = i as NavBackStackEntry
                        entry.hostLifecycleState = event.targetState
                        entry.updateState()
                    }
                }
                return
            }

            2.toByte() -> {
                val registry = target as SavedStateRegistryImpl
                // Saving is enabled on start and disabled on stop. All other events leave the flag
                // as it was.
                if (event == Lifecycle.Event.ON_START) {
                    registry.isAllowingSavingState = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    registry.isAllowingSavingState = false
                }
                return
            }
        }
        // Reached by any classId other than 0, 1 or 2.
        val producerScope = target as ProducerCoroutine<Boolean>
        when (event) {
            // trySend does not suspend and its result is not checked, so a value the channel
            // cannot take is dropped. Events other than resume and pause send nothing.
            Lifecycle.Event.ON_RESUME -> producerScope._channel.trySend(true)
            Lifecycle.Event.ON_PAUSE -> producerScope._channel.trySend(false)
            else -> {}
        }
    }
}
