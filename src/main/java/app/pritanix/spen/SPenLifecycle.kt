package app.pritanix.spen

import app.pritanix.domain.stylus.SPenEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The S Pen insert and eject events of this process, as [SPenLifecycleReceiver] hears them. */
class SPenLifecycle {

    private val _events = MutableSharedFlow<SPenEvent>(extraBufferCapacity = 16)

    /** Each event once, to every collector present when it arrives. */
    val events: SharedFlow<SPenEvent> = _events.asSharedFlow()

    fun emit(event: SPenEvent) {
        _events.tryEmit(event)
    }
}
