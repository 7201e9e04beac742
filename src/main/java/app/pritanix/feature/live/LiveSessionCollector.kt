package app.pritanix.feature.live

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Kind 0 takes ended note ids as String, other kinds take foreground state as Boolean. Any other
 * value type throws ClassCastException.
 */
internal class LiveSessionCollector(private val owner: LiveSessionController, private val kind: Byte) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val endedId = value as String
                // Bounded set of recently ended note ids, oldest evicted
                // once it holds more than 32.
                synchronized(owner.endedNotes) {
                    with(owner.endedNotes.ids) {
                        remove(endedId) // re-adding moves it to the newest position
                        add(endedId)
                        // first() is the oldest id only if the set keeps insertion order.
                        if (size > 32) remove(first())
                    }
                }
                // This check runs outside the lock on endedNotes.
                if (owner.sessionNoteId == endedId) {
                    owner.log("this note has ended; leaving its window")
                    owner.stop()
                }
            }
            else -> {
                val inForeground = value as Boolean
                // Any pending step-out timer is cancelled on every change, so returning before it
                // fires keeps the session.
                owner.stepOutWatch?.cancel()
                if (inForeground) {
                    // Clearing the window means a later move to the background ends the session
                    // unless a new step-out is declared.
                    owner.steppedOutUntil = 0L
                    owner.appReturnedToForeground()
                } else {
                    // Leaving the foreground closes the spare connection.
                    synchronized(owner.spareLock) {
                        val warm = owner.spare
                        warm?.close()
                        owner.spare = null
                    }
                    // With no links there is nothing to keep or stop.
                    if (owner.links.isNotEmpty()) {
                        // A declared step-out keeps the connection for what
                        // remains of its window (at most two minutes);
                        // otherwise the session ends.
                        val keepMs = (owner.steppedOutUntil - System.currentTimeMillis())
                            .coerceIn(0, 120_000)
                        if (keepMs > 0) {
                            owner.log("the app stepped out for a picker; keeping the connection")
                            // The job is stored so a return to the foreground can cancel it.
                            owner.stepOutWatch = owner.sessionScope.launch {
                                kotlinx.coroutines.delay(keepMs)
                                owner.stop()
                            }
                        } else {
                            owner.log("the app left the front; ending the connection")
                            owner.stop()
                        }
                    }
                }
            }
        }
    }
}
