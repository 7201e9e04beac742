package app.pritanix.feature.canvas.stylus

import kotlinx.coroutines.delay

/** How long the button must be held before a hold starts. */
internal const val HOLD_DELAY_MS = 300L

/** How long [StylusButtonGestures] waits for a second click before deciding the gesture. */
internal const val MULTI_CLICK_WINDOW_MS = 250L

internal suspend fun StylusButtonGestures.armHold() {
    // Cancelling the job within 300 ms makes delay throw, so HOLD_START never fires.
    delay(HOLD_DELAY_MS)
    state = StylusButtonGestures.State.HOLD_ACTIVE
    onGesture(StylusGesture.HOLD_START)
}

/** No second click came, so it was a single. */
internal suspend fun StylusButtonGestures.awaitSingleClick() {
    // Likewise, cancelling within 250 ms suppresses the single click.
    delay(MULTI_CLICK_WINDOW_MS)
    state = StylusButtonGestures.State.IDLE
    onGesture(StylusGesture.SINGLE_CLICK)
}
