/*
 * Creates a new mutable state cell holding the captured initial flag each time it is invoked.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.mutableStateOf

class CanvasScreenLambda44(
    private val initialExceptYou: Boolean,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return mutableStateOf(initialExceptYou)
    }
}
