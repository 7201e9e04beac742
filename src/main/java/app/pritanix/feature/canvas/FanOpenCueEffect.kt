package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Plays the open or close cue when `open` differs from the last seen state.
internal fun fanOpenCue(
    open: Boolean,
    was: MutableState<Boolean>,
    feedback: MutableState<Feedback>,
): suspend CoroutineScope.() -> Unit = {
    if (open != was.value) {
        // Recording first means a rerun with the same value plays nothing.
        was.value = open
        feedback.value.play(if (open) Cue.FAN_OPENED else Cue.FAN_CLOSED)
    }
}

// When the flag is set, waits a second, then clears the held value and the flag.
internal fun <T> fanOpenCueReset(
    armed: MutableState<Boolean>,
    held: MutableState<T?>,
): suspend CoroutineScope.() -> Unit = {
    if (armed.value) {
        // If cancelled during this delay, neither the held value nor the flag is cleared.
        delay(1000L)
        held.value = null
        armed.value = false
    }
}
