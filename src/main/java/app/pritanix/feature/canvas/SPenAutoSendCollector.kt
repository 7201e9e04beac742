package app.pritanix.feature.canvas

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** While [lifecycle] is resumed, clears the canvas' drawn flag and reacts to
 *  each S Pen insert. */
internal suspend fun spenAutoSendCollect(
    lifecycle: Lifecycle,
    canvas: CanvasViewModel,
    sPen: SPenAutoSendViewModel,
) = lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
    // Re-runs on every resume, so the flag covers only the current resume.
    canvas.drewSinceResumed = false
    // Collection stops when the lifecycle drops below resumed.
    sPen.inserted.collect { canvas.collapseForAutoSend() }
}
