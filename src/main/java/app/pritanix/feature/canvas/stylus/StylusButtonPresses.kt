package app.pritanix.feature.canvas.stylus

import kotlinx.coroutines.launch

/**
 * The button went down: a press soon after a click is the second click; any other press waits
 * for the hold.
 */
fun StylusButtonGestures.down() {
    timer?.cancel()
    if (state == StylusButtonGestures.State.WAITING_SECOND_CLICK) {
        state = StylusButtonGestures.State.SECOND_DOWN
    } else {
        state = StylusButtonGestures.State.FIRST_DOWN
        timer = scope.launch { armHold() }
    }
}

/** The button came up: a first click waits for a second, a second click is a double, a hold ends. */
fun StylusButtonGestures.up() {
    timer?.cancel()
    when (state) {
        StylusButtonGestures.State.FIRST_DOWN -> {
            state = StylusButtonGestures.State.WAITING_SECOND_CLICK
            timer = scope.launch { awaitSingleClick() }
        }
        StylusButtonGestures.State.SECOND_DOWN -> {
            state = StylusButtonGestures.State.IDLE
            onGesture(StylusGesture.DOUBLE_CLICK)
        }
        StylusButtonGestures.State.HOLD_ACTIVE -> {
            state = StylusButtonGestures.State.IDLE
            onGesture(StylusGesture.HOLD_END)
        }
        else -> state = StylusButtonGestures.State.IDLE
    }
}
