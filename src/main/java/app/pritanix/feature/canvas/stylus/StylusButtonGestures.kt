/*
 * Holds the current gesture state and one pending timer job, and reports each decided gesture
 * through onGesture.
 */
package app.pritanix.feature.canvas.stylus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** The stylus button gesture state machine. */
class StylusButtonGestures(
    val scope: CoroutineScope,
    val onGesture: (StylusGesture) -> Unit,
) {
    enum class State { IDLE, FIRST_DOWN, WAITING_SECOND_CLICK, SECOND_DOWN, HOLD_ACTIVE, CANCELLED }

    var state = State.IDLE
    var timer: Job? = null
}
