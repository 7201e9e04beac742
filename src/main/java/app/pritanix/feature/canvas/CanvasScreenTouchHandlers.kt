package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Pointer-input suspend handlers for the canvas screen, each a plain
 * AwaitPointerEventScope extension.
 */

/** Stamps the time of every pointer event seen on the initial pass
 *  into `lastTouch[0]`. */
internal suspend fun AwaitPointerEventScope.trackLastTouch(lastTouch: LongArray) {
    // Runs until the coroutine is cancelled. Reading on the Initial pass records the time before
    // child handlers can consume the event. Nothing is consumed here, so other handlers are
    // unaffected.
    while (true) {
        awaitPointerEvent(PointerEventPass.Initial)
        // elapsedRealtime is monotonic, so wall-clock changes never make the stored time jump.
        lastTouch[0] = android.os.SystemClock.elapsedRealtime()
    }
}

/** Updates the selection's touch-mode flag from each event on the
 *  initial pass (mouse/trackpad ⇒ non-touch). */
internal suspend fun AwaitPointerEventScope.trackTouchMode(
    state: androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState,
) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Re-evaluated on every event, so switching between finger and mouse flips the flag on the
        // next event.
        state.inTouchMode = !androidx.compose.foundation.text.selection.isMouseOrTouchPad(event)
    }
}

/** Reports touch (true) vs mouse/trackpad (false) for each event on the
 *  initial pass, using [androidx.compose.foundation.text.selection.isMouseOrTouchPad]. */
internal suspend fun AwaitPointerEventScope.trackTouchModeChanged(onChange: (Boolean) -> Unit) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        onChange(!androidx.compose.foundation.text.selection.isMouseOrTouchPad(event))
    }
}

/** Waits for the pointer to go up or the gesture to be cancelled on [pass]. */
internal suspend fun AwaitPointerEventScope.awaitUpOrCancel(
    pass: PointerEventPass,
): PointerInputChange? {
    return waitForUpOrCancellation(pass)
}

/** On the first down (consumed or not), drops the opening-picture handoff
 *  held for [noteId] and clears that note's picture. */
internal suspend fun AwaitPointerEventScope.clearHandoffOnTap(noteId: String?) {
    // requireUnconsumed = false on the Initial pass fires even when a child later consumes the
    // down. Only one down is handled per call.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // A null noteId does nothing, and a handoff held for another note is left in place.
    if (noteId != null && app.pritanix.core.ui.nibi.OpeningPicture.handoffState?.noteId == noteId) {
        if (app.pritanix.core.ui.nibi.OpeningPicture.handoffState?.noteId ==
            noteId
        ) {
            app.pritanix.core.ui.nibi.OpeningPicture.handoffState =
                null
        }
        app.pritanix.core.ui.nibi.OpeningPicture
            .clear(noteId)
    }
}

/** Invokes [onTap] on the first down (consumed or not) on the initial pass. */
internal suspend fun AwaitPointerEventScope.runOnTapDown(onTap: () -> Unit) {
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    onTap()
}
