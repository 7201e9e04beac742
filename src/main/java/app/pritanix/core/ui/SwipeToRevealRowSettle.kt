package app.pritanix.core.ui

import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Moves the row to the resting offset that matches [reveal]. */
internal fun settleToReveal(
    reveal: RowReveal,
    settledPx: Float,
    scope: CoroutineScope,
    settleJob: MutableState<Job?>,
    offsetPx: MutableState<Float>,
) {
    // The row rests at +settledPx when leading and at -settledPx when trailing. For example, with
    // settledPx 96 that is 96 or -96, and NONE returns to 0.
    val target = when (reveal) {
        RowReveal.NONE -> 0f
        RowReveal.LEADING -> settledPx
        RowReveal.TRAILING -> -settledPx
    }
    settleTo(scope, settleJob, offsetPx, target)
}

/** Animates [offsetPx] to [target], replacing any settle still running. */
internal fun settleTo(
    scope: CoroutineScope,
    settleJob: MutableState<Job?>,
    offsetPx: MutableState<Float>,
    target: Float,
) {
    // Cancels any running settle so that two animations never write the offset at the same time.
    settleJob.value?.cancel()
    settleJob.value = scope.launch {
        animate(initialValue = offsetPx.value, targetValue = target) { value, _ -> offsetPx.value = value }
    }
}
