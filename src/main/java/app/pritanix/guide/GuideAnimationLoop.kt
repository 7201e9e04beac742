/*
 * Drives the guide animation from frame-clock times and holds a pointer timeout helper. The loop
 * records the first frame's time in milliseconds, then on each later frame GuideProgressFrame sets
 * cycle progress in the shared float state.
 */
package app.pritanix.guide

import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNodeImpl.PointerEventHandlerCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

object GuideAnimationKt {
    suspend fun PointerEventHandlerCoroutine.pointerTimeout(timeMillis: Long) {
        // These two delays total timeMillis; below 8 the first delay returns at once, so only
        // about 8 ms pass.
        delay(timeMillis - 8)
        delay(8L)
        this.pointerAwaiter?.resumeWith(Result.failure(PointerEventTimeoutCancellationException(timeMillis)))
    }

    // Runs until cancelled, updating t on every frame.
    suspend fun CoroutineScope.guideAnimationLoop(t: MutableFloatState) {
        val start = withInfiniteAnimationFrameNanos(FrameNanosToMillis())
        while (true) {
            withInfiniteAnimationFrameNanos(GuideProgressFrame(start, t))
        }
    }
}
