/*
 * Process-wide signal with no payload that tells any collectors of updates that social data
 * changed.
 */
package app.pritanix.data.push

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InMemorySocialUpdateBus @Inject constructor() {
    val events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val updates: SharedFlow<Unit> = events.asSharedFlow()

    fun publish() {
        // tryEmit never suspends; when the one-slot buffer is full, the signal is dropped.
        events.tryEmit(Unit)
    }
}
