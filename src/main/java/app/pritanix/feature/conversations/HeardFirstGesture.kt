/*
 * Turns pointer input into calls to touched, with kind choosing which gesture counts as a touch.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer handler that reports a touch through [touched]; [kind] picks the gesture. */
class HeardFirstGesture(private val touched: () -> Unit, private val kind: Byte) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        when (kind) {
            // Kind 0 watches the Initial pass with requireUnconsumed false, so every press fires
            // touched before child handlers see it, and the press is not consumed.
            0.toByte() -> awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                touched()
            }
            // Kinds 1 and 2 behave the same: only a completed tap fires touched.
            1.toByte() -> detectTapGestures(onTap = { touched() })
            2.toByte() -> detectTapGestures(onTap = { touched() })
            else -> awaitEachGesture {
                awaitFirstDown().consume()
                touched()
            }
        }
    }
}
