package app.pritanix.feature.canvas

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The hold-to-clear gesture: a quick tap undoes, while a held press fills [progress] over a second
 * and then clears the canvas.
 */
internal class UndoPressHandler(
    private val scope: CoroutineScope,
    private val onUndo: () -> Unit,
    private val onHolding: ((Boolean) -> Unit)?,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val view: View,
    private val onClear: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = {
                val downAt = System.currentTimeMillis()
                // After a short grace period the fill starts; reaching the end clears the canvas.
                val fill = scope.launch {
                    // Clears leftover progress from an earlier press before this hold starts
                    // filling.
                    progress.snapTo(0f)
                    // Matches the 250 ms undo threshold; lifting during this delay cancels the
                    // fill, so nothing is cleared.
                    delay(250L)
                    // When [onHolding] is given it is told about the hold instead of a haptic.
                    if (onHolding != null) {
                        onHolding(true)
                    } else {
                        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    }
                    val start = System.currentTimeMillis()
                    while (true) {
                        // Seconds since the fill began, for example 400 ms gives 0.4; values past
                        // 1 are clamped to 1.
                        val elapsed = (System.currentTimeMillis() - start) / 1000f
                        progress.snapTo(if (elapsed > 1f) 1f else elapsed)
                        // Breaks only after 1 has been written, so the bar always shows full
                        // before clearing.
                        if (elapsed >= 1f) break
                        // Waits for the next frame, so progress updates once per frame instead of
                        // spinning.
                        withFrameMillis { }
                    }
                    if (onHolding == null) {
                        view.performHapticFeedback(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // CONFIRM exists only from API 30; older devices fall back to
                                // LONG_PRESS.
                                HapticFeedbackConstants.CONFIRM
                            } else {
                                HapticFeedbackConstants.LONG_PRESS
                            },
                        )
                    }
                    onClear()
                    // Reset after clearing so the next press starts from empty.
                    progress.snapTo(0f)
                }
                tryAwaitRelease()
                val cleared = fill.isCompleted && !fill.isCancelled
                fill.cancel()
                // A quick lift undoes; releasing mid-fill lets the progress go back to empty.
                val held = System.currentTimeMillis() - downAt
                if (!cleared && held < 250L) onUndo()
                if (held >= 250L) onHolding?.invoke(false)
                if (!cleared) scope.launch { progress.animateTo(0f) }
            },
        )
    }
}
